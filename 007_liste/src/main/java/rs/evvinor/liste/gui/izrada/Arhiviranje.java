/*
 * A dialog that either archives a list or, in archive mode, prints an already archived one, with
 * the mode chosen by session parameters. The parent-taking constructor reads the list and flags
 * from the session and picks window and header titles from the list type. It then builds the form
 * and fills it from that type's report descriptors and stored parameters. Choosing a report
 * refills the header choices for it. The OK button runs either showReports or
 * DBManager.arhivirajListe, and finished closes the dialog, first telling the parent dialog to
 * finish when not in archive mode.
 */
package rs.evvinor.liste.gui.izrada;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Application;

import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.DBManager;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.liste.RManager;
import rs.evvinor.liste.gui.PzDialogIzradaListe;
import rs.evvinor.liste.gui.narudzbenice.IzradaNarudzbenice;
import rs.evvinor.liste.tipovi.TipListe;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.swing.fields.PzTextAreaPanel;

public class Arhiviranje extends PzDialog{
	private static final long serialVersionUID = -7729453730018886360L;
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader pzPanelHeader;
	private PzPanel pnlChoice;
	private JLabel lblStampajuSePolja;
	private JComboBox cbIzvestaj;
	private Lista lista;
	private JLabel lblTipZaglavlja;
	private PzDateField dfDatum;
	private PzTextAreaPanel tfOpis;
	private PzComboBox cbSort;
	private JLabel lblSort;
	private JLabel lblOpis;
	private JLabel lblDatum;
	private JComboBox cbZaglavlje;
	/**
	 * True means the list is already archived and the dialog only prints; false means the OK
	 * button archives. It stays null in the no-argument constructor, and the parent constructor
	 * defaults null to false.
	 */
	private Boolean arhiva;
	private PzPanel buttonPane;
	private String title;
	private String headerTitle;
	/**
	 * Values stored under SORT_NARUDZBENICE and compared with the cbSort choices; sifra is also
	 * the fallback passed to getParameterValue.
	 */
	private static final String SORT_SIFRA = "sifra";
	private static final String SORT_NAZIV = "naziv";
	/**
	 * Decides which parent dialog type finished casts to; defaults to false when the session has
	 * no value.
	 */
	private Boolean izradaNarudzbenice;
	/**
	 * When true (the default) the description field starts with the list's comment, otherwise it
	 * starts empty.
	 */
	private Boolean poruka;

	/**
	 * Opens the dialog without a parent or session data, so the titles are null and the form is
	 * not filled.
	 */
	public static void main(String[] args) {
		try {
			Arhiviranje dialog = new Arhiviranje();
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds only the layout; no list is loaded, and arhiva stays null, so the button reads
	 * Arhiviraj.
	 */
	public Arhiviranje() {
		initGUI();
	}

	@SuppressWarnings("unchecked")
	public Arhiviranje(PzDialog parent) {
		super(parent);

		// All four values come from the caller's session; lista must be present, since its type is
		// read right below.
		lista = (Lista) getSession().getParameter("lista");
		arhiva = (Boolean) getSession().getParameter("arhiva");
		izradaNarudzbenice = (Boolean) getSession().getParameter("izrada");
		poruka = (Boolean) getSession().getParameter("poruka");
		if (poruka == null)
			poruka = true;
		if (izradaNarudzbenice == null)
			izradaNarudzbenice = false;
		if (arhiva == null)
			arhiva = false;

		// Titles must be set before initGUI, which reads them for the window and header; a list
		// type other than the three checked leaves both null.
		if (arhiva) {
			if (lista.getTip().equals(ListaUtil.getTipListe("STANDARDNA"))) {
				title = "Lista iz arhive";
				headerTitle = "Štampanje liste iz arhive";

			} else if (lista.getTip().equals(
					ListaUtil.getTipListe("NARUDZBENICA"))) {
				title = "Narudžbenica iz arhive";
				headerTitle = "Štampanje narudžbenice iz arhive";

			} else if (lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) {
				title = "Ponuda iz arhive";
				headerTitle = "Štampanje ponude iz arhive";
			}

		} else {
			if (lista.getTip().equals(ListaUtil.getTipListe("STANDARDNA"))) {
				title = "Arhiviranje liste";
				headerTitle = "Izbor načina štampanja liste";

			} else if (lista.getTip().equals(ListaUtil.getTipListe("NARUDZBENICA"))) {
				title = "Arhiviranje narudžbenice";
				headerTitle = "Izbor načina štampanja narudžbenice";

			} else if (lista.getTip().equals(ListaUtil.getTipListe("PONUDA"))) {
				title = "Arhiviranje ponude";
				headerTitle = "Izbor načina štampanja ponude";
			}
		}

		// initGUI creates the combo boxes and fields that fillForm writes to, so this order is
		// required.
		initGUI();
		fillForm(lista);
	}

	/**
	 * Loads the report descriptors of the list's type into cbIzvestaj, the first report's headers
	 * into cbZaglavlje, the description text, and the stored sort and report choices. Any
	 * exception, including an empty report array or a stored index out of range, goes to
	 * PzMysqlExceptionHandler and leaves the form as filled up to that point.
	 */
	private void fillForm(Lista lista) {

		try {
			TipListe tip = RManager.getInstance().getTipListe(lista.getTip());

			for (TipListe.IzvestajDescriptor izvestaj : tip.getIzvestaji()) {
				cbIzvestaj.addItem(izvestaj);
			}
			cbZaglavlje.removeAllItems();
			// Headers start from report 0, which matches the report shown first; selecting another
			// index below swaps them through the item listener.
			for (TipListe.IzvestajDescriptor.IzvestajHeader header : tip.getIzvestaji()[0].getHeaders()) {
				cbZaglavlje.addItem(header);
			}

			tfOpis.setVal(poruka ? lista.getKomentar() : "");

			String parameter = PzParameter.getParameterValue(
					"SORT_NARUDZBENICE", SORT_SIFRA);

			// Selects the choice whose value equals the stored one, e.g. naziv selects Sortiranje
			// po nazivu; with no match the selection is left unchanged.
			for (int i = 0; i < cbSort.getItemCount(); i++) {
				PzChoice choice = (PzChoice) cbSort.getItemAt(i);
				if (choice.getValue().equals(parameter))
					cbSort.setSelectedItem(choice);
			}

			// Stored report index, default 0. A value of 2, for example, fires a SELECTED item
			// event that reloads cbZaglavlje with report 2's headers; an index outside the item
			// range makes setSelectedIndex throw, which the catch handles.
			int rbr = PzParameter.getInteger("LISTA_REPORT_SELECTED", 0);
			cbIzvestaj.setSelectedIndex(rbr);

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);

		}
	}

	/**
	 * Builds the header, a GridBag form and the OK button. Column 2 and row 6 carry the only
	 * non-zero weights, so extra width goes to column 2 and extra height to the description area
	 * in row 6.
	 */
	private void initGUI() {
		setTitle(title);
		setSize(709, 387);

		contentPanel.setPaintGradient(true);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		BorderLayout contentPanelLayout = new BorderLayout();
		contentPanel.setLayout(contentPanelLayout);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			buttonPane = new PzPanel();

			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			contentPanel.add(buttonPane, BorderLayout.SOUTH);
			{
				// In archive mode the button prints, otherwise it archives; the null check covers
				// the no-argument constructor, where arhiva is never set.
				JButton okButton = new JButton((arhiva != null && arhiva) ? "Štampaj" : "Arhiviraj");

				okButton.setIcon(new ImageIcon(Arhiviranje.class
						.getResource("/rs/evvinor/liste/resource/img/check.png")));

				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						okButtonactionPerformed(event);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Made the default button, so Enter triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
		}

		pzPanelHeader = new PzPanelHeader();
		pzPanelHeader.setIcon(new ImageIcon(Arhiviranje.class
				.getResource("/rs/evvinor/liste/resource/img/printer_preferences.png")));
		pzPanelHeader.setText(headerTitle);

		pzPanelHeader.setTitle(title);

		contentPanel.add(pzPanelHeader, BorderLayout.NORTH);
		pzPanelHeader.setOpaque(false);

		pnlChoice = new PzPanel();
		GridBagLayout gbl_pnlChoice = new GridBagLayout();

		pnlChoice.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPanel.add(pnlChoice, BorderLayout.CENTER);
		gbl_pnlChoice.columnWidths = new int[] { 102, 274, 384, 0 };
		gbl_pnlChoice.rowHeights = new int[] { 8, 29, 29, 29, 25, 25, 20 };
		gbl_pnlChoice.columnWeights = new double[] { 0.0, 0.0, 0.1,
				Double.MIN_VALUE };
		gbl_pnlChoice.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.1 };
		pnlChoice.setLayout(gbl_pnlChoice);

		contentPanel.add(buttonPane, BorderLayout.SOUTH);

		pnlChoice.setOpaque(false);

		lblStampajuSePolja = new JLabel("Štampaju se polja:");
		GridBagConstraints gbc_lblStampajuSePolja = new GridBagConstraints();
		gbc_lblStampajuSePolja.fill = GridBagConstraints.VERTICAL;
		gbc_lblStampajuSePolja.anchor = GridBagConstraints.WEST;
		gbc_lblStampajuSePolja.insets = new Insets(0, 0, 5, 5);
		gbc_lblStampajuSePolja.gridx = 0;
		gbc_lblStampajuSePolja.gridy = 1;
		pnlChoice.add(lblStampajuSePolja, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 5), 0, 0));

		cbIzvestaj = new JComboBox();
		cbIzvestaj.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				cbIzvestajitemStateChanged(event);
			}
		});
		GridBagConstraints gbc_cbIzvestaj = new GridBagConstraints();
		// Spans columns 1 and 2 so the report name can use the full width of the form.
		gbc_cbIzvestaj.gridwidth = 2;
		gbc_cbIzvestaj.insets = new Insets(0, 0, 5, 0);
		gbc_cbIzvestaj.fill = GridBagConstraints.BOTH;
		gbc_cbIzvestaj.gridx = 1;
		gbc_cbIzvestaj.gridy = 1;
		pnlChoice.add(cbIzvestaj, gbc_cbIzvestaj);

		lblTipZaglavlja = new JLabel("Tip zaglavlja:");
		GridBagConstraints gbc_lblTipZaglavlja = new GridBagConstraints();
		gbc_lblTipZaglavlja.fill = GridBagConstraints.VERTICAL;
		gbc_lblTipZaglavlja.anchor = GridBagConstraints.EAST;
		gbc_lblTipZaglavlja.insets = new Insets(0, 0, 5, 5);
		gbc_lblTipZaglavlja.gridx = 0;
		gbc_lblTipZaglavlja.gridy = 2;
		pnlChoice.add(lblTipZaglavlja, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 5), 0, 0));

		cbZaglavlje = new JComboBox();
		GridBagConstraints gbc_cbZaglavlje = new GridBagConstraints();
		gbc_cbZaglavlje.insets = new Insets(0, 0, 5, 5);
		gbc_cbZaglavlje.fill = GridBagConstraints.BOTH;
		gbc_cbZaglavlje.gridx = 1;
		gbc_cbZaglavlje.gridy = 2;
		pnlChoice.add(cbZaglavlje, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

		lblDatum = new JLabel();
		pnlChoice.add(lblDatum, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		lblDatum.setText("Datum");

		dfDatum = new PzDateField();
		dfDatum.setDefaultDate(PzDateUtility.getCurrentDate());
		// The 150-pixel right inset keeps the date field narrower than its column.
		pnlChoice.add(dfDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 150), 0, 0));

		lblOpis = new JLabel();
		pnlChoice.add(lblOpis, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		lblOpis.setText("Opis");

		tfOpis = new PzTextAreaPanel();
		// Placed in row 6, below its label in row 5, spanning two columns; row 6's weight lets it
		// grow with the dialog.
		pnlChoice.add(tfOpis, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 0), 0, 0));

		lblSort = new JLabel();
		pnlChoice.add(lblSort, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// Named so the resource map injection at the end of initGUI can match it; its text is set
		// nowhere else in this file.
		lblSort.setName("lblSort");

		cbSort = new PzComboBox();
		pnlChoice.add(cbSort, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));
		// Values must equal SORT_SIFRA and SORT_NAZIV, because fillForm compares them with the
		// stored parameter.
		cbSort.addItem(new PzChoice("Sortiranje po šifri", SORT_SIFRA));
		cbSort.addItem(new PzChoice("Sortiranje po nazivu", SORT_NAZIV));

		// Applies resource map properties to components by name; it runs last so every component
		// already exists.
		Application.getInstance().getContext().getResourceMap(getClass())
				.injectComponents(getContentPane());
	}

	/**
	 * Shows a progress status, then either prints (archive mode) or stores the chosen sort as
	 * SORT_NARUDZBENICE and archives the list with the description text and date. A failure while
	 * storing the sort is reported, but archiving still proceeds.
	 */
	protected void okButtonactionPerformed(ActionEvent event) {

		PzWorkerDialog
				.showStatus(
						"Generisanje izvještaja je u toku. Ova operacija može da potraje u "
								+ "zavisnosti od dužine listi. Molim, sačekajte.",
						this);

		if (arhiva != null && arhiva) {

			showReports();
		} else {

			try {
				PzParameter.setParameter("SORT_NARUDZBENICE", cbSort
						.getSelectedChoice().getValue().toString());
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}

			DBManager.arhivirajListe(lista, tfOpis.getVal().toString(),
					dfDatum.getVal(), this);
		}
	}

	/**
	 * The OK button has its own listener calling okButtonactionPerformed, so this handler is not
	 * reached from it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Only SELECTED events act, so the DESELECTED event that comes with each change does not
	 * refill the headers a second time.
	 */
	protected void cbIzvestajitemStateChanged(ItemEvent event) {

		if (event.getStateChange() == ItemEvent.SELECTED) {

			TipListe.IzvestajDescriptor desc = (TipListe.IzvestajDescriptor) cbIzvestaj
					.getSelectedItem();
			cbZaglavlje.removeAllItems();
			for (TipListe.IzvestajDescriptor.IzvestajHeader header : desc.getHeaders()) {
				cbZaglavlje.addItem(header);
			}
		}
	}

	/**
	 * Wraps the single list in a one-element list for RManager.showReports, passing the selected
	 * report and the selected header's report string. With no selection in either combo box the
	 * cast yields null, and the resulting exception goes to the handler.
	 */
	public void showReports() {

		try {

			List<Lista> liste = new Vector<Lista>();
			liste.add(lista);

			RManager.showReports(
					liste,
					((TipListe.IzvestajDescriptor) cbIzvestaj.getSelectedItem())
							.getIzvestaj(),
					((TipListe.IzvestajDescriptor.IzvestajHeader) cbZaglavlje
							.getSelectedItem()).getReport().toString(), this);
		} catch (Exception e) {

			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Outside archive mode the parent must be an IzradaNarudzbenice when izradaNarudzbenice is
	 * true, otherwise a PzDialogIzradaListe, or the cast throws; in archive mode only this dialog
	 * is closed.
	 */
	public void finished() {

		if ((arhiva == null) || (!arhiva)) {

			if (izradaNarudzbenice)
				((IzradaNarudzbenice) getParentDialog()).finish();
			else
				((PzDialogIzradaListe) getParentDialog()).finish();
		}
		dispose();
	}
}
