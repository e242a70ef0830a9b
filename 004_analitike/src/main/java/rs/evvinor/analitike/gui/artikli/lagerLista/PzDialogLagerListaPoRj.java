/*
 * Builds a Swing dialog that prints a stock list of articles per work unit in one of four views:
 * all articles, or articles filtered by a chosen goods group, producer or supplier. The radio
 * group enables only the input row for the selected view, and setEntity stores the chosen
 * Robnagrupa or Komitent and shows its code and name. On confirm, a SwingWorker runs a native SQL
 * query in the background and keeps the resulting EclipseLink scrollable cursor in a shared field.
 * Then done() runs on the event thread: it reports that there is no data, or passes the cursor to
 * showReports, which feeds it to a Jasper report, and finally closes the cursor and the
 * EntityManager.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The three filter rows share one layout: a label in column 1, a code field in column 2, and a
 * name field plus a state indicator in column 3, with the radio panel spanning rows 0 to 4 of
 * column 0.
 */
public class PzDialogLagerListaPoRj extends PzDialog  {

	/**
	 * These four labels are both the radio button texts and the values compared against
	 * getSelectedValue in the listener, actionPerformed, showReports and setEntity.
	 */
	public static final String KLASICNA = "Klasična";
	public static final String RB_GRUPA = "Izabrana robna grupa";
	public static final String PROIZVODJAC = "Izabrani proizvođač";
	public static final String DOBAVLJAC = "Izabrani dobavljač";

	private PzTextField tfNazivRg;
	private PzFieldIndikator indRobnaGrupa;
	private PzTextField tfNazivDobavljaca;
	private PzTextField tfDobavljac;
	private JLabel lblDobavljac;
	private PzFieldIndikator indDobavljac;
	private PzFieldIndikator indProizvodjac;
	private PzTextField tfNazivProizvodjaca;
	private PzTextField tfProizvodjac;
	private JLabel lblProizvodjac;
	private JButton btnPotvrdi;
	private PzTextField tfRobnaGrupa;
	private JLabel lblRobnaGrupa;
	/**
	 * Assigned on the worker thread in doInBackground, then read and closed on the event thread in
	 * done() and showReports; it is null between runs.
	 */
	private ScrollableCursor cursor;

	private PzPanel mainPanel;

	private PzRadioGroup<String> panelRbs;

	/**
	 * Filled only by setEntity; read when the query parameter and the report subtitle are built.
	 */
	private Robnagrupa entRobnaGrupa;
	private Komitent entProizvodjac, entDobavljac;

	public PzDialogLagerListaPoRj(JFrame frame) {
		super(frame);

		initGUI();
	}

	private void initGUI() {

		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);

			setTitle("Lager lista po radnoj jedinici");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Six rows: the filter rows are 1 to 3 and the confirm button sits in row 5; the
				// last row and last column carry weight 0.1 and so absorb extra space.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 35, 20, 20, 20, 20, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 161, 83, 100, 7 };
				mainPanel.setLayout(mainPanelLayout);
				{
					panelRbs = new PzRadioGroup<String>(new String[]{KLASICNA, RB_GRUPA, PROIZVODJAC, DOBAVLJAC});
					BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
					panelRbs.setLayout(panelRBsLayout);
					mainPanel.add(panelRbs, new GridBagConstraints(0, 0, 1, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor pregleda"));
					// Starting on KLASICNA matches every filter component being created disabled
					// below.
					panelRbs.setSelectedValue(KLASICNA);
					panelRbs.setOpaque(false);
					panelRbs.addRadioGroupListener(new PzRadioGroupListener() {

						@Override
						public void selectionChanged(PzRadioGroupEvent evt) {
							// Only SELECTED events are handled, so the deselect event of the
							// previously chosen button changes nothing; each branch enables at
							// most one row, and every setEnabled call also clears that row's text.
							if (evt.getStateChange() == ItemEvent.SELECTED) {
								if (evt.getValue().equals(KLASICNA)) {
									setEnabledDob(false);
									setEnabledPro(false);
									setEnabledRg(false);
								} else if (evt.getValue().equals(RB_GRUPA)) {
									setEnabledDob(false);
									setEnabledPro(false);
									setEnabledRg(true);
								} else if (evt.getValue().equals(PROIZVODJAC)) {
									setEnabledDob(false);
									setEnabledPro(true);
									setEnabledRg(false);
								} else if (evt.getValue().equals(DOBAVLJAC)) {
									setEnabledDob(true);
									setEnabledPro(false);
									setEnabledRg(false);
								}
							}
						}
					});
				}
				{
					lblRobnaGrupa = new JLabel();
					mainPanel.add(lblRobnaGrupa, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblRobnaGrupa.setText("Robna grupa");
					lblRobnaGrupa.setEnabled(false);
				}
				{
					tfRobnaGrupa = new PzTextField();
					mainPanel.add(tfRobnaGrupa, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					tfRobnaGrupa.setName("tfRobnaGrupa");
					tfRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
					tfRobnaGrupa.setEnabled(false);
				}
				{
					tfNazivRg = new PzTextField();
					// The name field and the indicator share grid cell (3,1); the field's 25-pixel
					// left inset leaves room for the indicator, which is anchored WEST with a
					// 5-pixel inset.
					mainPanel.add(tfNazivRg, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 3, 10), 0, 0));
					tfNazivRg.setFocusable(false);
					tfNazivRg.setEnabled(false);
				}
				{
					indRobnaGrupa = new PzFieldIndikator();
					mainPanel.add(indRobnaGrupa, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					indRobnaGrupa.setName("indRobnaGrupa");
					indRobnaGrupa.setEnabled(false);
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnPotvrdi.addActionListener(this);
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setActionCommand("potvrdi");
				}
				{
					lblProizvodjac = new JLabel();
					mainPanel.add(lblProizvodjac, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblProizvodjac.setText("Proizvođač");
					lblProizvodjac.setEnabled(false);
				}
				{
					tfProizvodjac = new PzTextField();
					mainPanel.add(tfProizvodjac, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					tfProizvodjac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					tfProizvodjac.setFocusable(false);
					tfProizvodjac.setEnabled(false);
				}
				{
					tfNazivProizvodjaca = new PzTextField();
					mainPanel.add(tfNazivProizvodjaca, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 3, 10), 0, 0));
					tfNazivProizvodjaca.setEnabled(false);
					tfNazivProizvodjaca.setFocusable(false);
				}
				{
					indProizvodjac = new PzFieldIndikator();
					mainPanel.add(indProizvodjac, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					indProizvodjac.setEnabled(false);
				}
				{
					indDobavljac = new PzFieldIndikator();
					mainPanel.add(indDobavljac, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					indDobavljac.setEnabled(false);
				}
				{
					lblDobavljac = new JLabel();
					mainPanel.add(lblDobavljac, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblDobavljac.setText("Dobavljač");
					lblDobavljac.setEnabled(false);
				}
				{
					tfDobavljac = new PzTextField();
					mainPanel.add(tfDobavljac, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					tfDobavljac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					tfDobavljac.setFocusable(false);
					tfDobavljac.setEnabled(false);
				}
				{
					tfNazivDobavljaca = new PzTextField();
					mainPanel.add(tfNazivDobavljaca, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 3, 10), 0, 0));
					tfNazivDobavljaca.setEnabled(false);
					tfNazivDobavljaca.setFocusable(false);
				}
			}
			// Each code field is linked to the indicator in its own row.
			tfRobnaGrupa.setStateIndikator(indRobnaGrupa);
			tfProizvodjac.setStateIndikator(indProizvodjac);
			tfDobavljac.setStateIndikator(indDobavljac);

			pack();
			// The fixed 717x223 size replaces the size computed by pack.
			this.setSize(717, 223);
			// Swing Application Framework resource injection sets properties on named components,
			// which is why some fields are given a name.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Form validation is skipped for the classic view, whose filter fields are disabled and
		// empty; for a filtered view a failed validation returns before any worker is started.
		if (!panelRbs.getSelectedValue().equals(KLASICNA))
			if (!mainPanel.validateForm(true))
				return;

		// The cast holds because btnPotvrdi is the only component registered with this listener.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		if (actionCommand.equals("potvrdi")) {

			// The EntityManager is captured once so that doInBackground and done use the same
			// instance; done closes it.
			final EntityManager em = PzEntityManager.getEm();
			// The status dialog is shown before the worker starts, and every exit path in done
			// hides it.
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);

			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

				@Override
				protected Object doInBackground() throws Exception {
					em.getTransaction().begin();

					// A cursor still open from an earlier run is closed before the field is
					// reassigned.
					if (cursor != null)
						cursor.close();
					Query q = null;

					// %krit% is replaced by the filter of the selected view
					String query = "SELECT a.sfrProizvod, a.naziv, s.oznRj, s.kolicina, s.prodCena, s.kolicina*s.prodCena, a.sfrSort FROM Artikal a "
							+ "INNER JOIN Stanje s ON a.sfrProizvod=s.sfrProizvod "
							+ "%krit% "
							+ "GROUP BY a.sfrProizvod, a.naziv, s.oznRj, s.kolicina, s.prodCena, a.bliziOpis, a.sfrSort, a.oznRobGr "
							+ "ORDER BY a.sfrSort";

					// The parameter is bound only when a WHERE clause with ?1 was inserted. For
					// example, the producer view yields "WHERE  a.proizvodjac = ?1" with param set
					// to entProizvodjac.getSfrKomitent().
					boolean filtered = false;
					Object param = null;

					// In the classic view %krit% becomes a single space, so there is no WHERE
					// clause and every joined article and stock row is returned.
					if (panelRbs.getSelectedValue().equals(KLASICNA))
						query = query.replace("%krit%", " ");
					else if (panelRbs.getSelectedValue().equals(RB_GRUPA)) {
						query = query.replace("%krit%", "WHERE  a.oznRobGr = ?1");
						param = entRobnaGrupa.getOznRobGr();
						filtered = true;
					} else if (panelRbs.getSelectedValue().equals(PROIZVODJAC)) {
						query = query.replace("%krit%", "WHERE  a.proizvodjac = ?1");
						param = entProizvodjac.getSfrKomitent();
						filtered = true;
					} else if (panelRbs.getSelectedValue().equals(DOBAVLJAC)) {
						query = query.replace("%krit%", "WHERE  a.dobavljac = ?1");
						param = entDobavljac.getSfrKomitent();
						filtered = true;
					}

					// As a native query it selects seven positional columns in SELECT order; the
					// sixth, s.kolicina*s.prodCena, is the quantity times the sale price.
					q = em.createNativeQuery(query);
					if (filtered)
						q.setParameter(1, param);

					// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
					// the rows instead of a single row, which is why the result is cast.
					q.setHint("eclipselink.cursor.scrollable", true);
					cursor = (ScrollableCursor) q.getSingleResult();
					System.out.println(new StringBuilder().append("Kursor ima:").append(cursor.size()).toString());
					// The commit comes after the cursor is created, and the cursor stays open for
					// done() to read.
					em.getTransaction().commit();
					return null;
				}

				@Override
				protected void done() {
					// get() rethrows any exception from doInBackground, wrapped in an
					// ExecutionException, so query failures reach the catch block below.
					try {
						get();
						// With zero rows, the user gets an information message and no report; the
						// finally block still closes the cursor and the EntityManager.
						if (cursor.size() == 0) {
							JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
							return;
						}
						showReports();
						PzWorkerDialog.hideStatus();
					} catch (Exception e) {
						PzMysqlExceptionHandler.handle(PzDialogLagerListaPoRj.this, e);
						PzWorkerDialog.hideStatus();
						// Returning here still runs the finally block.
						return;
					} finally {
						// The cursor and the EntityManager are closed on every path, including the
						// empty and error ones.
						if (cursor != null) {
							cursor.close();
							// Setting the field to null makes the next run's null check in
							// doInBackground skip it.
							cursor = null;
						}
						em.close();
					}
				}
			};

			worker.execute();
		}
	}

	/**
	 * Wraps the open cursor in a PzDataSourceExtended with a result-set adapter, builds the title,
	 * date and subtitle parameters, and opens the compiled lager.lista.po.rj report; it must run
	 * while the cursor is still open, before the finally block in done().
	 */
	private void showReports() throws Exception {
		List<Object> data = new Vector<Object>();

		String today = PzDateUtility.formatDate(PzDateUtility.getCurrentDate());

		PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());

		// The subtitle stays empty for the classic view; otherwise it takes the form label, code
		// in brackets, name. For example, a goods group with code 12 named Pića gives "Robna
		// grupa: [ 12 ] Pića".
		String subtitle = "";
		if (panelRbs.getSelectedValue().equals(RB_GRUPA))
			subtitle = new StringBuilder()
				.append("Robna grupa: [ ")
				.append(entRobnaGrupa.getOznRobGr())
				.append(" ] ")
				.append(entRobnaGrupa.getNaziv())
				.toString();
		if (panelRbs.getSelectedValue().equals(PROIZVODJAC))
			subtitle = new StringBuilder()
				.append("Proizvođač: [ ")
				.append(entProizvodjac.getSfrKomitent())
				.append(" ] ")
				.append(entProizvodjac.getNaziv())
				.toString();
		if (panelRbs.getSelectedValue().equals(DOBAVLJAC))
			subtitle = new StringBuilder()
				.append("Dobavljač: [ ")
				.append(entDobavljac.getSfrKomitent())
				.append(" ] ")
				.append(entDobavljac.getNaziv())
				.toString();

		Map<String, Object> params = new HashMap<String, Object>();
		// These four entries are handed to the report as its parameter map; reklama is an empty
		// string.
		params.put("title", "Lager lista po svim radnim jedinicama");
		params.put("datum", today);
		params.put("reklama", "");
		params.put("subtitle", subtitle);
		// The firm record is added to the same list object that was given to the data source
		// constructor above.
		data.add(PzFirma.getFirma());

		PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/lager.lista.po.rj.jasper", params, "Lager lista po svim radnim jedinicama");
	}

	/**
	 * A Robnagrupa is stored whichever view is selected. A Komitent goes to the producer under
	 * PROIZVODJAC or to the supplier under DOBAVLJAC, and is ignored in the other views, because
	 * both fields use the same entity type.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Robnagrupa) {
			entRobnaGrupa = (Robnagrupa) entity;
			tfRobnaGrupa.setVal(entRobnaGrupa.getOznRobGr());
			tfNazivRg.setVal(entRobnaGrupa.getNaziv());
		} else if (entity instanceof Komitent) {
			if (panelRbs.getSelectedValue().equals(PROIZVODJAC)) {
				entProizvodjac = (Komitent) entity;
				tfProizvodjac.setVal(entProizvodjac.getSfrKomitent());
				tfNazivProizvodjaca.setVal(entProizvodjac.getNaziv());
			} else if (panelRbs.getSelectedValue().equals(DOBAVLJAC)) {
				entDobavljac = (Komitent) entity;
				tfDobavljac.setVal(entDobavljac.getSfrKomitent());
				tfNazivDobavljaca.setVal(entDobavljac.getNaziv());
			}
		}
	}

	/**
	 * Enables or disables the goods-group row, focusability included, and clears its code and name
	 * text in either case, so no old value stays visible after switching views.
	 */
	private void setEnabledRg(boolean enabled) {
		lblRobnaGrupa.setEnabled(enabled);
		indRobnaGrupa.setEnabled(enabled);
		tfRobnaGrupa.setEnabled(enabled);
		tfRobnaGrupa.setFocusable(enabled);
		tfRobnaGrupa.setText("");
		tfNazivRg.setText("");
	}

	/**
	 * Same as setEnabledRg for the producer row: it toggles the label, indicator and code field
	 * and clears both texts.
	 */
	private void setEnabledPro(boolean enabled) {
		lblProizvodjac.setEnabled(enabled);
		indProizvodjac.setEnabled(enabled);
		tfProizvodjac.setEnabled(enabled);
		tfProizvodjac.setFocusable(enabled);
		indProizvodjac.setEnabled(enabled);
		tfProizvodjac.setText("");
		tfNazivProizvodjaca.setText("");
	}

	/**
	 * Same as setEnabledRg for the supplier row: it toggles the label, indicator and code field
	 * and clears both texts.
	 */
	private void setEnabledDob(boolean enabled) {
		lblDobavljac.setEnabled(enabled);
		indDobavljac.setEnabled(enabled);
		tfDobavljac.setEnabled(enabled);
		tfDobavljac.setFocusable(enabled);
		indDobavljac.setEnabled(enabled);
		tfDobavljac.setText("");
		tfNazivDobavljaca.setText("");
	}
}
