/*
 * Lets the user pick a cut-off date and filters: customers or suppliers, wholesale or retail work
 * units, and domestic or foreign partners. On confirmation it builds a native SQL query for
 * archived, non-cancelled documents that still have an open balance up to that date. The query
 * runs in a SwingWorker and fills a scrollable EclipseLink cursor, which is then passed to a
 * Jasper report. The cursor field is shared by the worker, done(), showReports and window closing;
 * each new run closes the previous cursor, and closing the window closes the last one.
 */
package rs.evvinor.analitike.gui.otvoreneStavke;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogOtvoreneStavkeNaDatum extends PzDialog {

	/**
	 * These labels are also the selected values of the radio groups, and actionPerformed and
	 * showReports branch on equals against these same constants.
	 */
	private static final String KUPCI = "Kupci";
	private static final String DOBAVLJACI = "Dobavljači";

	/**
	 * Mapped in the customer query to rj.gTip 'V', 'E', or either of the two.
	 */
	private static final String KUPCI_NA_VELIKO = "Kupci na veliko";
	private static final String KUPCI_NA_MALO = "Kupci na malo";
	private static final String KUPCI_NA_VELIKO_I_MALO = "Kupci i na veliko i na malo";
	
	/**
	 * SVI appends no partner condition, so both domestic and foreign partners are listed.
	 */
	private static final String DOMACI_KOMITENT = "Domaći komitenti";
	private static final String INOSTRANI_KOMITENT = "Inostrani komitenti";
	private static final String SVI = "Svi";
	
	private PzPanel pnlGlavni;
	private PzPanel pnlRadioButton;
	private PzPanel pnlDatum;
	private PzPanel pnlButton;
	
	private PzRadioGroup<String> panelRBs1,panelRBs2,panelRBs3;
	
	private PzDateField tfDatum;
	
	private JLabel lblDatum;
	
	private PzButton btnPotvrdi;
	
	/**
	 * Null until the first query; it is assigned on the worker thread and read in done() and
	 * showReports.
	 */
	private ScrollableCursor cursor; 
	
	/**
	 * Both constructors build the whole interface at once.
	 */
	public PzDialogOtvoreneStavkeNaDatum(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogOtvoreneStavkeNaDatum(PzDialog dialog){
		super(dialog);
		initGUI();
	}

	private void initGUI() {
		try {
			this.setTitle("PREGLED NEPLAĆENIH FAKTURA");
			
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);

			pnlGlavni = new PzPanel();
			pnlGlavni.setPaintGradient(true);
			
			GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);

			// The main grid has five rows: the date panel in row 0, the radio groups in rows 1 and
			// 2, and the button panel in row 4.
			pnlGlavniLayout1.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
			pnlGlavniLayout1.rowHeights = new int[] { 54, 49, 37, 15, 7 };
			pnlGlavniLayout1.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			pnlGlavniLayout1.columnWidths = new int[] { 7, 7, 7, 7 };
			pnlGlavni.setLayout(pnlGlavniLayout1);

			GridBagLayout pnlGlavniLayout = new GridBagLayout();
			pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
			pnlGlavniLayout.rowHeights = new int[] { 64, 60, 65, 7 };
			pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };

			pnlRadioButton = new PzPanel();
			GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
			pnlGlavni.add(pnlRadioButton, new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
					0, 0));
			pnlRadioButtonLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			pnlRadioButtonLayout.rowHeights = new int[] { 7, 7, 7, 7 };
			pnlRadioButtonLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
			pnlRadioButtonLayout.columnWidths = new int[] { 19, 125, 160, 125, 7 };
			pnlRadioButton.setLayout(pnlRadioButtonLayout);
			pnlRadioButton.setOpaque(false);

			panelRBs1 = new PzRadioGroup<String>(new String[] { KUPCI, DOBAVLJACI });
			final BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
			panelRBs1.setLayout(panelRBs1Layout);
			pnlRadioButton.add(panelRBs1, new GridBagConstraints(1, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
					0, 0));
			panelRBs1.setBorder(BorderFactory.createTitledBorder("Grupa"));
			// These defaults (customers, wholesale, domestic) are used if the user confirms
			// without changing anything.
			panelRBs1.setSelectedValue(KUPCI);
			panelRBs1.setOpaque(false);
			// Enables the customer-type group only for customers, because the supplier query never
			// appends the gTip filter.
			panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {
				
				@Override
				public void selectionChanged(PzRadioGroupEvent evt) {
					if(evt.getValue().equals(KUPCI)){
						PzDialogOtvoreneStavkeNaDatum.this.panelRBs2.setEnabled(true);
					}else if(evt.getValue().equals(DOBAVLJACI)){
						PzDialogOtvoreneStavkeNaDatum.this.panelRBs2.setEnabled(false);
					}
				}
			});
			
			panelRBs2 = new PzRadioGroup<String>(new String[] { KUPCI_NA_VELIKO, KUPCI_NA_MALO, KUPCI_NA_VELIKO_I_MALO});
			final BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
			panelRBs2.setLayout(panelRBs2Layout);
			pnlRadioButton.add(panelRBs2, new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
					0, 0));
			panelRBs2.setBorder(BorderFactory.createTitledBorder("Kupci"));
			panelRBs2.setSelectedValue(KUPCI_NA_VELIKO);
			panelRBs2.setOpaque(false);
			
			panelRBs3 = new PzRadioGroup<String>(new String[] { DOMACI_KOMITENT, INOSTRANI_KOMITENT, SVI});
			final BoxLayout panelRBs3Layout = new BoxLayout(panelRBs3, javax.swing.BoxLayout.Y_AXIS);
			panelRBs3.setLayout(panelRBs3Layout);
			pnlRadioButton.add(panelRBs3, new GridBagConstraints(3, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
					0, 0));
			panelRBs3.setBorder(BorderFactory.createTitledBorder("Komitenti"));
			panelRBs3.setSelectedValue(DOMACI_KOMITENT);
			panelRBs3.setOpaque(false);
			
			pnlDatum = new PzPanel();
			GridBagLayout pnlDatumLayout = new GridBagLayout();
			pnlGlavni.add(pnlDatum, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pnlDatumLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
			pnlDatumLayout.rowHeights = new int[] { 11, 25, 8 };
			pnlDatumLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
			pnlDatumLayout.columnWidths = new int[] { 113, 120, 7, 7 };
			pnlDatum.setLayout(pnlDatumLayout);
			pnlDatum.setOpaque(false);
			{
				lblDatum = new JLabel();
				pnlDatum.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
				// The component name lets the resource-map injection at the end of initGUI supply
				// this label's text.
				lblDatum.setName("lblDatum");
			}
			{
				tfDatum = new PzDateField();
				pnlDatum.add(tfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}

			pnlButton = new PzPanel();
			pnlGlavni.add(pnlButton, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			pnlButton.setOpaque(false);
			{
				btnPotvrdi = new PzButton();
				pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setBounds(195, 12, 133, 30);
				btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
				btnPotvrdi.setPreferredSize(new Dimension(144, 36));
				btnPotvrdi.setActionCommand("potvrdi");
				// The dialog is its own listener, and actionPerformed acts only on the "potvrdi"
				// command.
				btnPotvrdi.addActionListener(this);
			}

			pack();
			this.setSize(486, 262);
			this.setResizable(false);
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		// Releases the open result set of the last query when the dialog closes.
		if(cursor!=null){
			cursor.close();		
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast assumes that only PzButtons send events to this listener.
		PzButton button = (PzButton) e.getSource();

		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("potvrdi")) {
			// The same entity manager is used by the background query and closed in done()'s
			// finally block.
			final EntityManager em = PzEntityManager.getEm();
			
			// The status dialog is hidden only on the empty-result and error paths in done(); the
			// report path does not call hideStatus here.
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);		
			
			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

				@Override
				protected Object doInBackground() throws Exception {
					// Committed only after the cursor is opened; if anything throws first, done()
					// rolls the transaction back.
					em.getTransaction().begin();
					
					// Closes the cursor from an earlier confirmation before this run replaces it.
					if(cursor!=null){
						cursor.close();
					}

					String upit = "";
					Query q = null;
					
					// Joins invoices to partners and work units and keeps rows whose remaining
					// balance iznos - stornoIznos - uplata is not zero. For example, 1000 - 200 -
					// 800 = 0 drops the invoice, while an uplata of 500 leaves 300 and keeps it.
					// Only invoice types dated on or before the entered date are included.
					if(panelRBs1.getSelectedValue().equals(KUPCI)){
						upit = "SELECT k.sfrKomitent, k.naziv, f.oznDokumenta, f.datum, f.datValute, f.iznos, f.uplata, f.stornoIznos, f.rbrDok "
								+ "FROM Faktura f, Komitent k, Radnajedinica rj "
								+ "WHERE f.sfrKomitent=k.sfrKomitent "
								+ "and f.oznRj=rj.oznRj AND f.oznOgranak=rj.oznOgranak "
								+ "and rj.oznRj IN (%listaRj%) "
								+ "and f.arhiviran=1 and f.storno=0 and f.iznos-f.stornoIznos - f.uplata <> 0 and f.datum<='"+tfDatum.getVal()+"' and "
								+ "(f.tip='"+"FAKTURA"+"' or "
								+ "f.tip='"+"FAKTURA_IZ_SERVISA"+"' or "
								+ "f.tip='"+"FAKTURA_USLUGA"+"')";
					}else{
						// The supplier query has no work-unit join and no %listaRj% placeholder,
						// so the later replace changes nothing in it.
						upit = "SELECT k.sfrKomitent, k.naziv, f.oznDokumenta, f.datum, f.datValute, f.iznos, f.uplata, f.stornoIznos, f.rbrDok "
								+ "FROM Kalkulacija f, Komitent k "
								+ "WHERE f.sfrKomitent=k.sfrKomitent "
								+ "and f.arhiviran=1 and f.storno= 0 and f.iznos - f.stornoIznos - f.uplata <> 0 and f.datum<='"+tfDatum.getVal()+"' and "
								+ "(( (f.tip='"+"KALKULACIJA"+"' OR f.tip='"+TipDokumentConfig.get().PRIJEMNICA_REPRO+"' ) and (f.podtip='"+"FAKTURA"+"' or f.podtip='"+"POCETNO"+"')) or "
								+ "f.tip='"+"TROSAK"+"' or f.tip='"+"RACUN_DOBAVLJACA"+"' or f.tip='"+"ZAPISNIK_OTPREMNICE"+"')";
					}
					
					// The gTip filter is added only for customers, because the rj alias exists
					// only in that query.
					if(panelRBs1.getSelectedValue().equals(KUPCI)){
						if(panelRBs2.getSelectedValue().equals(KUPCI_NA_VELIKO)){
							upit += " and rj.gTip='V'";
						}else if(panelRBs2.getSelectedValue().equals(KUPCI_NA_MALO)){
							upit += " and rj.gTip='E'";
						}else{
							upit += " and (rj.gTip='V' OR rj.gTip='E')";
						}
					}

					if(panelRBs3.getSelectedValue().equals(DOMACI_KOMITENT)){
						upit += " and k.domaciKomitent=1";
					}else if(panelRBs3.getSelectedValue().equals(INOSTRANI_KOMITENT)){
						upit += " and k.domaciKomitent=0";
					}
					
					// Casting the partner code to NUMERIC sorts code 2 before 10 instead of in
					// text order; rbrDok then orders the rows within each partner. This clause
					// must come after every appended condition.
					upit +=" ORDER BY CAST(k.sfrKomitent as NUMERIC), f.rbrDok";					
					
					// This check runs for suppliers too, so an empty work-unit list stops both
					// queries. The exception reaches the user through get() in done().
					if(PzDialogRJ.getAvaliableRjString().equals("")){
						throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
					}
					
					// Substitutes the available work units into the IN list of the customer query.
					upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

					q = em.createNativeQuery(upit);
					// With this hint, getSingleResult returns a ScrollableCursor instead of a
					// materialised list.
					q.setHint("eclipselink.cursor.scrollable", "True");
					cursor = (ScrollableCursor) q.getSingleResult();
					System.out.println("Kursor je nasao faktura"+cursor.size());
					
					em.getTransaction().commit();
					return null;
				}
				
				@Override
				protected void done() {
					try {
						get();
						
						// When nothing is open, the user gets a message and no report; the finally
						// block still runs.
						if(cursor.size()==0){
							JOptionPane.showMessageDialog(PzDialogOtvoreneStavkeNaDatum.this.getParent(), "Za traženi kriterijum nama neplaćenih faktura", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
							return;
						}
						showReports();
						
					} catch (Exception e) {
						PzWorkerDialog.hideStatus();
						PzMysqlExceptionHandler.handle(PzDialogOtvoreneStavkeNaDatum.this, e);
					} finally{
						// The transaction is still active only if doInBackground threw before its
						// commit.
						if(em.getTransaction().isActive()){
							em.getTransaction().rollback();
						}
						em.close();
					}
				}
			};
			
			worker.execute();
		}
	}

	/**
	 * The "tip" parameter tells the report whether the rows are invoices or calculations. The
	 * title shows the entered cut-off date, while "datum" carries the current date. The company
	 * record is added to the list handed to the data source together with the cursor.
	 */
	private void showReports() throws Exception{
		
		String tip;

		if(panelRBs1.getSelectedValue().equals(KUPCI)){
			tip = "faktura";
		}else{
			tip = "kalkulacija";
		}

		List<Object> data = new Vector<Object>();
		Date today = PzDateUtility.getCurrentDate();
		
		PzDataSourceExtended ds = new PzDataSourceExtended(data,cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());

		String title = "";

		title = "PREGLED NEPLAĆENIH FAKTURA ZAKLJUČNO SA DATUMOM " + this.tfDatum.getText();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("datum", today);
		params.put("tip", tip);
		params.put("reklama", "");
		
		data.add(PzFirma.getFirma());
		
		PzReportManager.createAndShowReport(this,ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.datum.jasper"), params, title);
	}
		
	/**
	 * Uses the Boolean constructor, which skips initGUI, so a GUI builder gets an empty instance.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogOtvoreneStavkeNaDatum(Boolean.FALSE);
	}

	/**
	 * Constructor for the GUI builder; does not build the interface.
	 */
	public PzDialogOtvoreneStavkeNaDatum(Boolean initGUI) {
	}

}
