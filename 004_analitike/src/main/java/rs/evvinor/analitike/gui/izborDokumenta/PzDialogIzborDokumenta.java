/*
 * Lists the documents of one client that are archived (arhiviran = 1), have storno = 0 and have a
 * type in Settings.obracunKamateDokumenta, showing each with its amount, remaining debt and dates.
 * initGUI builds the toolbar and scroll pane, then fillInTheInfo runs a JPQL query keyed on the
 * client's code and hands the results to a PzTable through an anonymous PzEntityFilter that
 * derives the columns. The loaded Vector in result is shared state: the toolbar button (or F2)
 * routes through actionPerformed to onNadjiDokumentPressed, which removes fully paid documents
 * from it in place and reloads the table. Without a client the query is built but never executed,
 * and the list stays empty.
 */
package rs.evvinor.analitike.gui.izborDokumenta;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogIzborDokumenta extends PzDialog {
	private static final long serialVersionUID = 1L;
	
	private PzPanel pzPanel1;
	private JToolBar toolbar;
	private PzToolBarIcon icnNadjiDokument;
	private JScrollPane jScrollPane1;
	private PzTable table;
	private PzPanel pzPanel2;
	private Komitent komitent;
	
	/**
	 * Documents loaded for the client; onNadjiDokumentPressed shrinks this same Vector in place,
	 * so rows it removes stay gone until the dialog is rebuilt.
	 */
	Vector<PzDokument> result;
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			// Assumes every event source is a button; any exception, including a failed cast, goes
			// to PzMysqlExceptionHandler with this dialog as parent.
			String actionCommand  = ((AbstractButton)e.getSource()).getActionCommand();
			if (actionCommand.equals("nadjidokument")) {
				onNadjiDokumentPressed();
			}
		}
		catch(Exception ex){
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	public static Object getGUIBuilderInstance(){
		return new PzDialogIzborDokumenta(Boolean.FALSE);
	}
	
	/**
	 * Builds no components and leaves komitent null, because initGUI is not run.
	 */
	public PzDialogIzborDokumenta(Boolean initGUI){
		
	}
	
	public PzDialogIzborDokumenta(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogIzborDokumenta(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * data1 is the Komitent whose documents are listed; it is stored before initGUI, because
	 * initGUI runs the query that reads it.
	 */
	public PzDialogIzborDokumenta(PzDialog dialog, boolean izmena, Object data1, Object data2) {
		super(dialog);
		this.komitent = (Komitent)data1;
		initGUI();
	}


	protected void initGUI() {

		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(754, 597));
			this.setTitle("Izbor dokumenta za komitenta");
			{
				pzPanel1 = new PzPanel();
				BorderLayout pzPanel1Layout = new BorderLayout();
				pzPanel1.setLayout(pzPanel1Layout);
				getContentPane().add(pzPanel1, BorderLayout.CENTER);
				pzPanel1.setPreferredSize(new java.awt.Dimension(573, 500));
				{
					toolbar = new JToolBar();
					pzPanel1.add(toolbar, BorderLayout.NORTH);
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbar.setLayout(toolbarLayout);
					toolbar.setAlignmentY(0.5F);
					toolbar.setBounds(0, -1, 850, 104);
					toolbar.setPreferredSize(new Dimension(723, 104));

					{
						icnNadjiDokument = new PzToolBarIcon();
						toolbar.add(icnNadjiDokument);
						icnNadjiDokument.setText("Prika\u017ei samo |nepla\u0107ene(F2)");
						icnNadjiDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/table_view.png")));
						icnNadjiDokument.setActionCommand("nadjidokument");
						icnNadjiDokument.setToolTipText("Prikazuje samo dokumente koji nemaju pokriven ceo iznos uplatom");
						icnNadjiDokument.setPreferredSize(new java.awt.Dimension(91, 84));
						icnNadjiDokument.setSize(91, 84);
						icnNadjiDokument.addActionListener(this);
						icnNadjiDokument.setActionCommand("nadjidokument");
						icnNadjiDokument.setShortcut("F2");
					}
				}
				{
					{
						pzPanel2 = new PzPanel();
						GridBagLayout pzPanel2Layout = new GridBagLayout();
						pzPanel1.add(pzPanel2, BorderLayout.CENTER);
						pzPanel2Layout.rowWeights = new double[] {0.0, 0.1, 0.0};
						pzPanel2Layout.rowHeights = new int[] {7, 7, 7};
						pzPanel2Layout.columnWeights = new double[] {0.0, 0.1, 0.0};
						pzPanel2Layout.columnWidths = new int[] {7, 7, 7};
						pzPanel2.setLayout(pzPanel2Layout);
						{
							jScrollPane1 = new JScrollPane();
							pzPanel2.add(jScrollPane1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						}
					}
				}
			}

			// fillInTheInfo comes after the scroll pane exists because it installs the table into
			// jScrollPane1; the explicit setSize then overrides the packed size.
			this.pack();
			this.fillInTheInfo();
			this.setSize(754, 597);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	private void fillInTheInfo(){
		Query q = null;
		createSelectionList(Settings.obracunKamateDokumenta);
		new ScrollableCursor();
		
		EntityManager em = PzEntityManager.getEm();
		
		// The %s receives the quoted type list, so for types A and B the clause reads a.tip in
		// ('A', 'B').
		String query = "Select a from Dokument a where a.komitent.sfrKomitent = :sifra and a.arhiviran = 1 and a.storno = 0 and a.tip in (%s)";
			query = String.format(query, createSelectionList(Settings.obracunKamateDokumenta));
			q = em.createQuery(query);
			if (this.komitent != null)
				q.setParameter("sifra", this.komitent.getSfrKomitent());
		
		// With no client the query is never executed and the table starts empty; otherwise the
		// cast succeeds only if the provider's result list is a Vector.
		result = this.komitent == null ? new Vector<PzDokument>() : (Vector<PzDokument>) q.getResultList();
		
		PzEntityFilter filter = new PzEntityFilter() {
			
			// Payment is taken from getFakturausluga() when it is non-null, else from getFaktura()
			// when that is non-null, else zero; null amounts count as zero. The third column is
			// iznos - stornoIznos - uplata, e.g. 1000 - 200 - 300 = 500.
			public Object[] getValues(PzEntity entity) {
				String oznakaDokumenta =  ((Dokument)entity).getOznDokumenta();
				BigDecimal uplata = new BigDecimal(0);
				uplata = ((Dokument)entity).getFaktura()==null ? uplata : ((Dokument)entity).getFaktura().getUplata();
				uplata = ((Dokument)entity).getFakturausluga()==null ? uplata : ((Dokument)entity).getFakturausluga().getUplata();
				BigDecimal iznos = ((Dokument)entity).getIznos() == null  ? new BigDecimal(0) : ((Dokument)entity).getIznos();
				BigDecimal stornoIznos = ((Dokument)entity).getStornoIznos() == null  ? new BigDecimal(0) : ((Dokument)entity).getStornoIznos();
				Date datum = ((Dokument)entity).getDatum();
				Date datumValute = ((Dokument)entity).getDatValute();
				
				return new Object[]{oznakaDokumenta, iznos, iznos.subtract(stornoIznos).subtract(uplata), datum, datumValute};
			}
			
			public String[] getColumnNames() {
				return new String[]{"Oznaka dokumenta", "Iznos", "Dug po dokumentu", "Datum dokumenta", "Datum valute"};
			}
		};
		table = new PzTable();
		table.setFilter(filter);
		table.setData((List)result, PzDokument.class);
		jScrollPane1.setViewportView(table);
	}
	
	/**
	 * Joins the values as quoted, comma-separated literals and trims the trailing ", ", e.g. {A,
	 * B} gives 'A', 'B'. Needs at least one value, since with none substring(0, -2) throws
	 * StringIndexOutOfBoundsException.
	 */
	private String createSelectionList(String[] selectionList){
		String list = new String();
		for(int i = 0; i<selectionList.length; i++)
			list += ("'" + selectionList[i] +"', ");
		list = list.substring(0, list.length()-2);
		return list;
	}
	
	/**
	 * Same joining and trimming as the array overload, for a Vector.
	 */
	private String createSelectionList(Vector<String> selectionList){
		String list = new String();
		for(int i = 0; i<selectionList.size(); i++)
			list += ("'" + selectionList.get(i) +"', ");
		list = list.substring(0, list.length()-2);
		return list;
	}
	
	public static PzDokument getDokumentInstance(JFrame frame){
		new PzDialogIzborDokumenta(frame);
		return null;
	}
	
	/**
	 * Drops from result every document whose debt, computed as in the table filter, is zero or
	 * negative, then reloads the table. E.g. for [A with debt 0, B with debt 50], A is removed at
	 * i = 0, i steps back to -1 and then to 0, so B is checked next and kept.
	 */
	private void onNadjiDokumentPressed(){
		
			for(int i = 0; i < result.size(); i++){
				PzDokument entity = result.get(i);
				BigDecimal uplata = new BigDecimal(0);
				uplata = ((Dokument)entity).getFaktura()==null ? uplata : ((Dokument)entity).getFaktura().getUplata();
				uplata = ((Dokument)entity).getFakturausluga()==null ? uplata : ((Dokument)entity).getFakturausluga().getUplata();
				BigDecimal iznos = ((Dokument)entity).getIznos() == null  ? new BigDecimal(0) : ((Dokument)entity).getIznos();
				BigDecimal stornoIznos = ((Dokument)entity).getStornoIznos() == null  ? new BigDecimal(0) : ((Dokument)entity).getStornoIznos();
				
				BigDecimal temp = iznos.subtract(stornoIznos).subtract(uplata);
				// Compared as a double, so a debt of exactly 0 counts as paid and is removed.
				if (temp.doubleValue() <= 0){
					result.remove(entity);
					// the next element has shifted into index i
					i--;
				}
				
				table.setData((List)result, PzDokument.class);
			}
	}
	
}
