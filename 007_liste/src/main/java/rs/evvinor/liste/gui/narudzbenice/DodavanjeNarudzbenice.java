/*
 * Dialog for creating or editing a Lista tied to one Komitent, entered by customer code, with the
 * customer's name shown read-only beside it. onInsert or onUpdate reads the target PzTable from
 * the session parameter "tabela", stores it with the document type in fields, and sets the confirm
 * button's action command. setEntity loads a chosen Komitent into entKomitent and the two text
 * fields. Pressing the button runs actionPerformed, which either builds and inserts a new Lista or
 * rewrites the selected one, then closes the dialog. initGUI must run before onInsert or onUpdate,
 * and one of those before actionPerformed, because each step uses fields the earlier one sets.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class DodavanjeNarudzbenice extends PzDialogInsert {

    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzTextField tfSifraKomitenta;
    private PzTextField tfNazivKomitenta;
    private PzFieldIndikator indSifra;
    private JLabel lblSifraKomitenta;
    private PzPanelHeader header;
    private PzButton btnPotvrdi;
    /**
     * Customer written into the list on confirm; it may be null, and the list is then saved with
     * no customer.
     */
    private Komitent entKomitent;
    /**
     * A fresh Lista on insert, or the table's selected entity on update.
     */
    private Lista lista;
    private PzTable table;
    /**
     * Set by onInsert or onUpdate; the insert branch of actionPerformed calls equals on it, so it
     * must be non-null before the button is pressed.
     */
    private String tipDokumenta;

    public DodavanjeNarudzbenice(PzDialog dialog) {
        super(dialog);
    }

    @Override
    protected void initGUI() {

        try {

            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);

            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);
            BorderLayout pnlGlavniLayout = new BorderLayout();
            pnlGlavni.setLayout(pnlGlavniLayout);
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);


            {
                pnlFields = new PzPanel();
                GridBagLayout plGlavniLayout = new GridBagLayout();
                // Two rows of 25 and 35 px and four columns of 50, 100, 7 and 7 px; only the last
                // two columns have weight (0.1 each), so they alone absorb extra width.
                plGlavniLayout.rowWeights = new double[]{0.0, 0.0};
                plGlavniLayout.rowHeights = new int[]{25, 35};
                plGlavniLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                plGlavniLayout.columnWidths = new int[]{50, 100, 7, 7};
                pnlFields.setLayout(plGlavniLayout);
                pnlGlavni.add(pnlFields, BorderLayout.CENTER);

                lblSifraKomitenta = new JLabel();
                pnlFields.add(lblSifraKomitenta, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 40, 0, 5), 0, 0));
                lblSifraKomitenta.setText("Šifra komitenta");

                tfSifraKomitenta = new PzTextField();
                pnlFields.add(tfSifraKomitenta, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                tfSifraKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true,null);

                indSifra = new PzFieldIndikator();
                // The indicator shares column 2 with the name field below; its 5 px left inset and
                // the name field's 25 px inset keep them from covering each other.
                pnlFields.add(indSifra, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));

                tfNazivKomitenta = new PzTextField();
                pnlFields.add(tfNazivKomitenta, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 10), 0, 0));
                // The name is display-only, so it is skipped when tabbing.
                tfNazivKomitenta.setFocusable(false);

                btnPotvrdi = new PzButton();
                pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
                // The same handler serves insert and update; actionPerformed tells them apart by
                // the action command set in onInsert or onUpdate.
                btnPotvrdi.addActionListener(this);
                
            }

            header = new PzPanelHeader();
            pnlGlavni.add(header, BorderLayout.NORTH);
            header.setIcon(getHeaderIcon());
            header.setTitle(getHeaderTitle());

            tfSifraKomitenta.setStateIndikator(indSifra);
            
            pack();
            // Overrides the size pack just computed with a fixed 500 by 175 window.
            this.setSize(500, 175);
            this.setResizable(false);
            // Injects resource values from this class's resource map into the content pane's
            // components.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

        } catch (Exception e) {
            // Failures are only printed, so the dialog can be left with the remaining steps
            // undone.
            e.printStackTrace();
        }
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {
        
        // A null entity clears both fields and entKomitent.
        if (entity != null) {
            
            entKomitent = (Komitent) entity;
            tfSifraKomitenta.setVal(entKomitent.getSfrKomitent());
            tfNazivKomitenta.setVal(entKomitent.getNaziv());
            
        } else {
            
            entKomitent = null;
            tfSifraKomitenta.setVal("");
            tfNazivKomitenta.setVal("");
            
        }
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Casting assumes the event comes from a PzButton; btnPotvrdi is the only component shown
        // registering this listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        try {

            // Any command other than "insert", including an unset one, takes the update path.
            if (actionCommand.equals("insert")) {

                lista = new Lista();
                // The id comes from the generator keyed "LISTA_ID" before anything is saved.
                lista.setIdLista(PzIdGen.getNextId("LISTA_ID", 1).getIdVal());
                // A new list starts unarchived, with today's date and an empty title.
                lista.setArhiviran(0);
                lista.setKomitent(entKomitent);
                lista.setTip(tipDokumenta);
                lista.setDatum(PzDateUtility.getCurrentDate());
                lista.setNaslov("");
                
                // Only documents of the "PONUDA" type get the fixed default comment.
                if(tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))){
                    lista.setKomentar("Za artikle pored kojih se nalazi (*) odobravamo rabat.");
                }
                
                lista.setPzuser(PzApplication.getApplication().getSession().getLoggedUser());
                table.insert(lista, true);
                
            } else {

                // On update, the selected list is rewritten with whatever entKomitent holds, which
                // is loaded from the list in onUpdate and changed through setEntity.
                lista.setKomitent(entKomitent);
                table.updateSelectedEntity(lista, true);
            }

            // Reached only when the save succeeds; on an exception the dialog stays open and the
            // handler reports the error.
            dispose();

        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    @Override
    protected void setHeaderOnInsert() {

        // onInsert may replace this title when the type is "PONUDA".
        setHeaderTitle("Unos nove narudžbenice");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_new.png")));

    }

    @Override
    protected void setHeaderOnUpdate() {

        // onUpdate may replace this title when the type is "PONUDA".
        setHeaderTitle("Izmena narudžbenice");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_edit.png")));

    }

    @Override
    protected void onUpdate() {

        this.table = (PzTable) getSession().getParameter("tabela");

        btnPotvrdi.setActionCommand("update");
        // Requires a selected row; with none, lista is null and the next line fails.
        lista = (Lista) table.getSelectedEntity();
        entKomitent = lista.getKomitent();
        // A list without a customer shows empty fields, and entKomitent stays null.
        tfSifraKomitenta.setText(lista.getKomitent() == null ? "" : lista.getKomitent().getSfrKomitent());
        tfNazivKomitenta.setText(lista.getKomitent() == null ? "" : lista.getKomitent().getNaziv());

        // The type is taken from the edited list, not from the session, so it must be non-null for
        // the check below.
        this.tipDokumenta = lista.getTip();

        if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
            header.setTitle("Izmena ponude");
        }
    }

    @Override
    protected void onInsert() {

        this.table = (PzTable) getSession().getParameter("tabela");

        btnPotvrdi.setActionCommand("insert");

        // The "tipDokumenta" session parameter must be present, since toString is called on it
        // directly.
        tipDokumenta = getSession().getParameter("tipDokumenta").toString();

        if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
            header.setTitle("Unos nove ponude");
        }
    }
}
