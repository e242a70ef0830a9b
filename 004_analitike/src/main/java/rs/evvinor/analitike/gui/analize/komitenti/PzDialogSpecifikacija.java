/*
 * Builds a dialog for a customer or supplier specification report. Radio groups pick the partner
 * group, domestic or foreign partners, the sort order and whether retail invoices are included,
 * and a combo box picks an optional foreign currency. Confirming fills placeholders in a native
 * SQL template from those choices and runs it on a SwingWorker, which stores a scrollable cursor
 * in a field. When the worker finishes, showReport reads that cursor and passes it to the Jasper
 * report viewer.
 */
package rs.evvinor.analitike.gui.analize.komitenti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzDateUtility;

@SuppressWarnings("serial")
public class PzDialogSpecifikacija extends PzDialog {

	/**
	 * These labels serve both as the radio button captions and as the values compared when the
	 * query is built, so renaming one changes the branch taken.
	 */
	private static final String KUPAC = "Kupci";
	private static final String DOBAVLJAC = "Dobavljači";
	private static final String DOMACI = "Domaći";
	private static final String INOSTRANI = "Inostrani";
	private static final String PO_SIFRI = "Po šifri";
	private static final String PO_VREDNOSTI = "Po vrednosti";
	private static final String SA_FAKTURAMA_IZ_M = "Sa fakturama iz maloprodaje";
	private static final String BEZ_FAKTURA_IZ_M = "Bez faktura iz maloprodaje";
	private PzPanel mainPanel;
	private PzRadioGroup<String> panelRBs1;
	private PzRadioGroup<String> panelRBs2;
	private PzRadioGroup<String> panelRBs3;
	private PzRadioGroup<String> panelRBs4;
	private PzButton btnPotvrdi;
	/**
	 * Shared by the background query and showReport: the worker replaces it on each confirm and
	 * closes the previous one first, and showReport wraps whatever the last query produced.
	 */
	private ScrollableCursor cursor = null;
	private JPanel pnlValuta;
	private PzComboBox cbValuta;

	public PzDialogSpecifikacija(JFrame frame) {
		super(frame);
		initGUI();
		postInit();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void postInit()
	{
		// Runs on the calling thread while the dialog is being constructed, so the currency list
		// is loaded before the dialog is shown.
		Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> i = q.getResultList().iterator();
		// The empty first choice means no foreign currency: the query then leaves out the
		// exchange-rate join and the report labels amounts as Dinar.
		cbValuta.addItem(new PzChoice("",""));
		while(i.hasNext())
        {
			Valuta v = i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(),v.getOznValuta()));
        }
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				setTitle("Specifikacija kupca - dobavljača");
				this.mainPanel = new PzPanel();
				this.mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Four rows by five columns: row 1 holds the four radio groups and the currency
				// panel, row 3 holds the confirm button, and rows 0 and 2 are spacers.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {15, 74, 9, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {103, 98, 93, 178, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					this.panelRBs1 = new PzRadioGroup<String>(new String[]{KUPAC,DOBAVLJAC});
					BoxLayout panelRBsLayout = new BoxLayout(this.panelRBs1, javax.swing.BoxLayout.Y_AXIS);
					this.panelRBs1.setLayout(panelRBsLayout);
					mainPanel.add(this.panelRBs1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					this.panelRBs1.setBorder(BorderFactory.createTitledBorder("Grupa"));
					this.panelRBs1.setSelectedValue(KUPAC);
					this.panelRBs1.setOpaque(false);
					this.panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {
						@Override
						public void selectionChanged(PzRadioGroupEvent evt) {
							// The retail-invoice option feeds only the %tipRj% placeholder, which
							// only the customer query contains, so it is disabled while suppliers
							// are selected.
							if(evt.getValue().equals(DOBAVLJAC)){
								panelRBs4.setEnabled(false);
							}else{
								panelRBs4.setEnabled(true);
							}
							
						}
					});
				}
				{
					this.panelRBs2 = new PzRadioGroup<String>(new String[]{DOMACI,INOSTRANI});
					BoxLayout panelRBsLayout1 = new BoxLayout(this.panelRBs2, javax.swing.BoxLayout.Y_AXIS);
					this.panelRBs2.setLayout(panelRBsLayout1);
					mainPanel.add(this.panelRBs2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					this.panelRBs2.setBorder(BorderFactory.createTitledBorder("Poreklo"));
					this.panelRBs2.setSelectedValue(DOMACI);
					this.panelRBs2.setOpaque(false);
				}
				{
					this.panelRBs3 = new PzRadioGroup<String>(new String[]{PO_SIFRI,PO_VREDNOSTI});
					BoxLayout panelRBsLayout2 = new BoxLayout(this.panelRBs3, javax.swing.BoxLayout.Y_AXIS);
					this.panelRBs3.setLayout(panelRBsLayout2);
					mainPanel.add(this.panelRBs3, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					this.panelRBs3.setBorder(BorderFactory.createTitledBorder("Sort"));
					this.panelRBs3.setSelectedValue(PO_SIFRI);
					this.panelRBs3.setOpaque(false);
				}
				{
					this.panelRBs4 = new PzRadioGroup<String>(new String[]{SA_FAKTURAMA_IZ_M,BEZ_FAKTURA_IZ_M});
					BoxLayout panelRBsLayout3 = new BoxLayout(this.panelRBs4, javax.swing.BoxLayout.Y_AXIS);
					this.panelRBs4.setLayout(panelRBsLayout3);
					mainPanel.add(this.panelRBs4, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					this.panelRBs4.setBorder(BorderFactory.createTitledBorder("Opcije"));
					this.panelRBs4.setSelectedValue(SA_FAKTURAMA_IZ_M);
					this.panelRBs4.setOpaque(false);
				}
				{
					this.btnPotvrdi = new PzButton();
					// The button spans all five columns so it stays centred under the groups.
					mainPanel.add(this.btnPotvrdi, new GridBagConstraints(0, 3, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					this.btnPotvrdi.setBounds(195, 12, 133, 30);
					this.btnPotvrdi.setText("Potvrdi");
					this.btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
					this.btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					this.btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
					this.btnPotvrdi.setActionCommand("potvrdi");
					this.btnPotvrdi.addActionListener(this);
				}
				{
					this.pnlValuta = new PzPanel();
					// With no layout manager, the BorderLayout constraint passed when adding the
					// combo has no effect, and its position and size come from setBounds.
					this.pnlValuta.setLayout(null);
					this.mainPanel.add(this.pnlValuta, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
					this.pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
					this.pnlValuta.setOpaque(false);
					{
						this.cbValuta = new PzComboBox();
						this.pnlValuta.add(this.cbValuta, BorderLayout.CENTER);
						this.cbValuta.setBounds(10, 31, 107, 27);
					}
				}
			}
			this.pack();
			this.setSize(627, 197);
			this.setPreferredSize(new Dimension(627, 197));
			// Resource injection runs last so that it applies to components that are already
			// created.
			Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(this.getContentPane());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// Only buttons are expected here, because btnPotvrdi is the one component that registers
		// this listener.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("potvrdi")) {
			// Taken once per click and captured by the worker, which commits in doInBackground and
			// rolls back or closes in done.
			final EntityManager em = PzEntityManager.getEm();
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);
			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
				protected Object doInBackground() throws Exception {
					em.getTransaction().begin();
					// Releases the previous report's result set before a new query replaces the
					// field.
					if(cursor != null)
						cursor.close();
					String upit = "";
					Query q = null;
					// The empty choice gives an empty value, which selects the plain-currency
					// branch of each replacement below.
					String valuta = cbValuta.getSelectedChoice().getValue().toString();
					if((panelRBs1.getSelectedValue()).equals(KUPAC)){
						// Customer query: invoiced amount net of storno, payments and the
						// remaining balance per partner, from archived, non-storno invoices of the
						// three invoice types, limited to the available work units.
						upit ="SELECT k.sfrKomitent, k.naziv, SUM((f.iznos-f.stornoIznos)%valuta%), SUM(f.uplata%valuta%), SUM((f.iznos-f.stornoIznos-f.uplata)%valuta%)" +
								"FROM Komitent k, Radnajedinica rj, Faktura f %valutaF% WHERE %valutaW% f.sfrKomitent=k.sfrKomitent and f.oznRj=rj.oznRj AND f.oznOgranak=rj.oznOgranak %tipRj% and k.domaciKomitent=':kom' and rj.oznRj IN (%listaRj%) " +
										"and f.arhiviran=1 and f.storno=0 and (f.tip='FAKTURA' or f.tip='FAKTURA_IZ_SERVISA' or f.tip='FAKTURA_USLUGA')";
						upit = upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
					} else {
						// Supplier query: the same three sums over calculation documents, with no
						// work-unit filter and no %tipRj% placeholder.
						upit ="SELECT k.sfrKomitent, k.naziv, SUM((f.iznos-f.stornoIznos)%valuta%), SUM(f.uplata %valuta%), SUM((f.iznos-f.stornoIznos-f.uplata)%valuta%)" +
								"FROM Komitent k, Kalkulacija f %valutaF% WHERE %valutaW% f.sfrKomitent=k.sfrKomitent and k.domaciKomitent=':kom' and f.arhiviran=1 " +
										"and f.storno= 0  and ((f.tip='KALKULACIJA' and (f.podtip='FAKTURA' or f.podtip='POCETNO')) or f.tip='TROSAK' or f.tip='RACUN_DOBAVLJACA' or f.tip='ZAPISNIK_OTPREMNICE')";
						upit = upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs kurs ON kurs.datum = f.datum");
					}
					if((panelRBs3.getSelectedValue()).equals(PO_SIFRI)){
						upit = upit + "GROUP BY k.sfrKomitent, k.naziv ORDER BY CAST(k.sfrKomitent AS NUMERIC) ";
					}else{
						// Sorts by the fifth selected column, the balance
						// SUM((iznos-stornoIznos-uplata)...), instead of by code.
						upit = upit + "GROUP BY k.sfrKomitent, k.naziv ORDER BY 5 ";
					}
					// With a currency chosen, each amount is divided by kurs.srednji and then
					// multiplied by kurs.jedinica; for example 1170 with srednji 117 and jedinica
					// 1 gives 10.
					upit = upit.replace("%valuta%", valuta.equals("")?" ":"/kurs.srednji*kurs.jedinica");
					// Adds a filter that keeps only the rate rows of the chosen currency, so the
					// date join matches a single rate per document date.
					upit = upit.replace("%valutaW%", valuta.equals("")?" ":" kurs."+"oznValuta" + "='"+valuta+"' and");
					// An empty work-unit list would leave IN () in the SQL, so an informational
					// exception is thrown instead; get() in done rethrows it to the handler.
					if (PzDialogRJ.getAvaliableRjString().equals("")){
						throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
					}
					upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
					// The template wraps :kom in quotes, so this gives k.domaciKomitent='1' for
					// domestic partners and '0' for foreign ones.
					upit = upit.replace(":kom", (panelRBs2.getSelectedValue()).equals(DOMACI)?"1":"0");
					if((panelRBs1.getSelectedValue()).equals(KUPAC)){
						// The 'E' work-unit type is excluded only when retail invoices are left
						// out; otherwise the placeholder becomes a blank.
						upit = upit.replace("%tipRj%", (panelRBs4.getSelectedValue()).equals(BEZ_FAKTURA_IZ_M)?" and rj.gTip != 'E'":" ");
					}
					q = em.createNativeQuery(upit);
					// The scrollable-cursor hint makes getSingleResult return an EclipseLink
					// ScrollableCursor rather than a row, so rows are read lazily by the report.
					q.setHint("eclipselink.cursor.scrollable", "True");
					cursor = (ScrollableCursor)q.getSingleResult();
					System.out.println("Kursor je nasao faktura"+cursor.size());
					em.getTransaction().commit();
					return null;
				}

				@Override
				protected void done() {
					try {
						get();
						// An empty result skips the report and hides the wait indicator.
						if (cursor.size() == 0) {
							JOptionPane
									.showMessageDialog(getParent(),
											"Nema podataka za prikazivanje",
											"Informacija",
											JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
							return;
						}
						showReport();
					} catch (Exception e) {
						PzMysqlExceptionHandler.handle(PzDialogSpecifikacija.this, e);
						PzWorkerDialog.hideStatus();
						return;
					} finally {
						// If doInBackground failed before its commit, the transaction is still
						// open and is rolled back here before the entity manager is closed.
						if (em.getTransaction().isActive())
							em.getTransaction().rollback();
						em.close();
					}
				}
			};
			worker.execute();
		}
	}

	private void showReport() throws Exception {
		// The data list gets only the company object, and the data source pairs it with the
		// cursor's rows.
		List<Object> data = new Vector<Object>(); Map<String,Object> params =null;
		Date today = PzDateUtility.getCurrentDate();
		PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());
		String title="",fname="",valuta="";
		if((panelRBs1.getSelectedValue()).equals(KUPAC)){
			title="SPECIFIKACIJA KUPCA";
			// Both branches use the same compiled report, so only the title tells customers from
			// suppliers.
			fname = "rs/evvinor/analitike/resource/reports/compiled/specifikacija.kupca.dobavljaca.jasper";
			
		}else{		
			title="SPECIFIKACIJA DOBAVLJAČA";
			fname = "rs/evvinor/analitike/resource/reports/compiled/specifikacija.kupca.dobavljaca.jasper";
			
		}
		// Shows the chosen currency's display text, or Dinar for the empty choice, matching the
		// conversion applied in the query.
		valuta="Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("")?"Dinar":cbValuta.getSelectedChoice().getText());
		params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("datum", today);
		params.put("reklama", "");
		params.put("valuta", valuta);
		data.add(PzFirma.getFirma());
		PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname),	params, title);	

	}
			
}
