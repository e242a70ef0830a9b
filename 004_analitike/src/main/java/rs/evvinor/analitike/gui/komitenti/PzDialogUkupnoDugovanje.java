/*
 * Swing dialog that collects filter choices for a total-debt report and shows that report: which
 * partners, customer/supplier view, whether to leave out retail invoices, sort order, end date,
 * and the compensation and advance flags. Pressing OK runs fillInTheInfo and then showReport.
 * fillInTheInfo stores the title, period, report path, card type and a scrollable EclipseLink
 * cursor in fields. The cursor comes from a native SQL query that UkupnoDugovanjeUtil builds.
 * showReport wraps that cursor in a table model and passes it to the report manager. The cursor
 * and entity manager stay open between presses and are closed when the window closes.
 */
package rs.evvinor.analitike.gui.komitenti;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.komitenti.ukupnoDugovanje.UkupnoDugovanjeUtil;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.analitike.tableModels.PzTableModelPregledDugovanja;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogUkupnoDugovanje extends PzDialog {

	private static final long serialVersionUID = 1L;
	private PzPanel panel;
	private PzPanelHeader header;
	private PzButton btnOk;
	private PzDateField dateZakljucnoSa;
	private JComboBox cbSort;
	private PzPanel pzPanel2;
	private PzPanel pzPanel1;
	private JComboBox cbKupacDobavljac;
	private PzPanel panel1;
	private JComboBox cbKomitenti;
	/**
	 * Result of the most recent query; each OK press closes the previous cursor before replacing
	 * it, and thisWindowClosing closes the last one.
	 */
	private ScrollableCursor cursor;
	private JCheckBox cbAvans;
	private JCheckBox chkKompenzacija;
	private PzScrollableTable table;
	private EntityManager em;
	/**
	 * tip, tipPregleda and sort hold the combo indices, so their meaning follows the combo item
	 * order, e.g. tipPregleda 0 is "Kupac->Dobavljač", 1 customers only, 2 suppliers only.
	 */
	private int tip;
	private int tipPregleda;
	private int sort;
	private String naslov;
	private String period;
	private String report;
	/**
	 * Derived from tipPregleda: 0 selects TIP_PREGLED_POTRAZIVANJA_I_OBAVEZA, 1 or 2 select
	 * TIP_PREGLED_DUGOVANJA, and it tells the table model how to read the cursor.
	 */
	private byte tipKartice;
	private JComboBox cbRj;
	private int tipRj;
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == btnOk)	this.onBtnOkPressed();
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	
	
	/**
	 * Uses the Boolean constructor, which never calls initGUI, so the returned instance has no
	 * components built.
	 */
	public static Object getGUIBuilderInstance(){
		return new PzDialogUkupnoDugovanje(Boolean.FALSE);
	}
	
	
	public PzDialogUkupnoDugovanje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogUkupnoDugovanje(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Leaves every component field null; actionPerformed or fillInTheInfo on such an instance
	 * would fail.
	 */
	public PzDialogUkupnoDugovanje(Boolean b) {
		
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			this.setPreferredSize(new Dimension(868, 219));
			this.setTitle("Pregled ukupnog dugovanja");
			this.setResizable(false);
			this.setRestorable(false);
			{
				panel = new PzPanel();
				this.getContentPane().add(panel, BorderLayout.CENTER);
				panel.setPaintGradient(true);
				GridBagLayout panelLayout = new GridBagLayout();
				panelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				panelLayout.rowHeights = new int[] {-22, 7, 61, 60, 23, 8, 19};
				panelLayout.columnWeights = new double[] {0.0, 0.1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				panelLayout.columnWidths = new int[] {7, 7, 235, 7, 181, 7, 187, 7};
				panel.setLayout(panelLayout);
				panel.setPreferredSize(new Dimension(670, 182));
				{
					header = new PzPanelHeader();
					panel.add(header, new GridBagConstraints(0, 2, 8, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/chart.png")));
					header.setTitle("Pregled ukupnog dugovanja");
				}
				{
					panel1 = new PzPanel();
					panel.add(panel1, new GridBagConstraints(1, 3, 2, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					panel1.setBorder(BorderFactory.createTitledBorder("Komitenti"));
					// Null layout, so every child below is placed only by its setBounds call.
					panel1.setLayout(null);
					{
						ComboBoxModel cbKomitentiModel = 
								new DefaultComboBoxModel(
										new String[] { "Domaći komitenti", "Ino komitenti","Svi Komitenti" });
						cbKomitenti = new JComboBox();
						panel1.add(cbKomitenti);
						cbKomitenti.setModel(cbKomitentiModel);
						cbKomitenti.setBounds(17, 24, 119, 21);
					}
					{
						ComboBoxModel jComboBox1Model = 
								new DefaultComboBoxModel(
										new String[] { "Kupac->Dobavljač", "Samo kupci", "Samo dobavljači" });
						cbKupacDobavljac = new JComboBox();
						// Shows the compensation checkbox only while "Kupac->Dobavljač" is
						// selected; it matches the literal item text, so renaming that model entry
						// stops the toggle. Hiding does not clear the checkbox, and fillInTheInfo
						// still reads its state.
						cbKupacDobavljac.addItemListener(new ItemListener() {
							
							@Override
							public void itemStateChanged(ItemEvent e) {
								// Item listeners fire for both deselection and selection; reacting
								// only to SELECTED avoids handling each change twice.
								if(e.getStateChange()==ItemEvent.SELECTED)
								{
									if(e.getItem().equals("Kupac->Dobavljač"))
										chkKompenzacija.setVisible(true);
									else
										chkKompenzacija.setVisible(false);
								}
							}
						});
						panel1.add(cbKupacDobavljac);
						cbKupacDobavljac.setModel(jComboBox1Model);
						cbKupacDobavljac.setBounds(166, 24, 133, 21);
					}
					{
						ComboBoxModel cbmRj = 
								new DefaultComboBoxModel(
										new String[] { "Sve fakture", "Bez maloprodaje"});
						cbRj = new JComboBox();
						panel1.add(cbRj);
						cbRj.setBounds(328, 24, 117, 21);
						cbRj.setModel(cbmRj);
					}
					{
						chkKompenzacija = new JCheckBox("Filter: moguća kompenzacija");
						chkKompenzacija.setOpaque(false);
						panel1.add(chkKompenzacija);
						chkKompenzacija.setBounds(166, 51, 279, 17);
					}
					{
						cbAvans = new JCheckBox("Bez avansa");
						panel1.add(cbAvans);
						cbAvans.setBounds(166, 71, 162, 17);
						cbAvans.setName("cbAvans");
					}
				}
				{
					pzPanel1 = new PzPanel();
					panel.add(pzPanel1, new GridBagConstraints(4, 3, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanel1.setBorder(BorderFactory.createTitledBorder("Sort"));
					pzPanel1.setLayout(null);
					{
						ComboBoxModel cbSortModel = 
								new DefaultComboBoxModel(
										new String[] { "Sort: šifra", "Sort: naziv"});
						cbSort = new JComboBox();
						pzPanel1.add(cbSort);
						cbSort.setModel(cbSortModel);
						cbSort.setBounds(30, 24, 100, 21);
						
					}
				}
				{
					pzPanel2 = new PzPanel();
					panel.add(pzPanel2, new GridBagConstraints(6, 3, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanel2.setBorder(BorderFactory.createTitledBorder("Krajnji datum"));
					pzPanel2.setLayout(null);
					{
						dateZakljucnoSa = new PzDateField();
						pzPanel2.add(dateZakljucnoSa);
						dateZakljucnoSa.setBounds(45, 19, 78, 24);
					}
				}
				{
					btnOk = new PzButton();
					panel.add(btnOk, new GridBagConstraints(6, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnOk.setText("OK");
					btnOk.addActionListener(this);
				}
			}
			// pack computes a size, and setSize then forces the fixed 868x219 dialog size over it.
			pack();
			this.setSize(868, 219);
			// Resource injection runs last, so resource-map values can override texts set above.
			Application.getInstance().getContext().getResourceMap(getClass())
			.injectComponents(getContentPane());
		} catch (Exception e) {
			// Failures while building the UI are only printed, leaving the dialog partly built.
			e.printStackTrace();
		}
	}
	
	private void onBtnOkPressed()
	{
		this.fillInTheInfo();
		this.showReport();
	}
	
	private boolean fillInTheInfo() {
		tip = this.cbKomitenti.getSelectedIndex();
		tipPregleda = this.cbKupacDobavljac.getSelectedIndex();
		tipRj = this.cbRj.getSelectedIndex();
		sort = this.cbSort.getSelectedIndex();
		// For the combined view (index 0), naslov is passed to the report as null.
		if (tipPregleda == 1)
			naslov = "Pregled potraživanja od kupaca";
		else if (tipPregleda == 2)
			naslov = "Pregled dugovanja prema dobavljačima";
		else if (tipPregleda == 0)
			naslov = null;
		if (tipPregleda == 0) {
			tipKartice = PzTableModelPregledDugovanja.TIP_PREGLED_POTRAZIVANJA_I_OBAVEZA;
			report = "rs/evvinor/reports/compiled/pregledPotrazivanjaIObaveza.jasper";
		}
		else {
			tipKartice = PzTableModelPregledDugovanja.TIP_PREGLED_DUGOVANJA;
			report = "rs/evvinor/reports/compiled/pregledDugovanja.jasper";
		}
		// The period line is the fixed prefix followed by the date field's raw text, as typed.
		period = new StringBuilder("U periodu do datuma - ").
				append(dateZakljucnoSa.getText()).
				toString();
		// The last argument is inverted: ticking "Bez avansa" passes false.
		String baseQuery = UkupnoDugovanjeUtil.
				createDependentQuery(
						this.tip, 
						tipPregleda,
						this.tipRj, 
						this.sort, 
						dateZakljucnoSa.getVal(), 
						chkKompenzacija.isSelected(), 
						!cbAvans.isSelected());
		// The field keeps the latest entity manager returned here; thisWindowClosing closes it.
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(baseQuery);
		// With this hint, getSingleResult returns a ScrollableCursor instead of a row, which is
		// why the result is cast below.
		q.setHint("eclipselink.cursor.scrollable", "True");
		// Closes the previous press's cursor before the field is overwritten, so it is not left
		// open.
		if (cursor != null)
			cursor.close();
		cursor = (ScrollableCursor) q.getSingleResult();

		// Always true; onBtnOkPressed ignores the value.
		return true;
	}
	
	/**
	 * Empty override: this dialog does not edit an entity.
	 */
	public void setEntity(PzEntity entity, Component componentLeft){}
	
	protected void setHeaderOnInsert(){}
	
	private void showReport()
	{
		// The report reads its naslov, period and tipKomitenta parameters from this map.
		final HashMap<String, Object> params = new HashMap();
		PzEntity firma = null;
		try {
			// If loading the company fails, the error is printed and null is added to the vector,
			// and the report is still produced.
			firma = PzFirma.getFirma();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Vector<PzEntity> v = new Vector();
		v.add(firma);
		params.put("naslov", naslov);
		params.put("period", period);
		// tipKomitenta is the visible combo text, not its index.
		params.put("tipKomitenta", cbKomitenti.getSelectedItem().toString());

		// A new model and table are built on each press over the current cursor; the data source
		// reads rows through the table.
		PzTableModelPregledDugovanja model = new PzTableModelPregledDugovanja(cursor, tipKartice);
		this.table = new PzScrollableTable();
		this.table.setModel(model);
		PzTableDataSource ds = new PzTableDataSource(this.table, v);
		try {
			PzReportManager.createAndShowReport(
					this,
					ds,
					report,
					params, "PregledDugovanja" );
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt)
	{
		// Closes the cursor before the entity manager that produced it, then lets the base class
		// finish closing.
		if (cursor != null)
			cursor.close();
		if (em != null)
			em.close();
		super.thisWindowClosing(evt);
	}
}
