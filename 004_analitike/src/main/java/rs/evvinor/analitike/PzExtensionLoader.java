/*
 * Plugs the analytics module into the host application. load() parses view.xml into the tree
 * element, and that element is set only there, so load() has to run before initExtension() for a
 * real element to be registered. initExtension() also stores the instance for static access and
 * adds a settings panel, two keyboard shortcuts, a document finalizer and the debtors widget; any
 * exception there is only printed. unload() removes the element from the main view widget.
 */
package rs.evvinor.analitike;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;

import org.w3c.dom.Document;

import rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica;
import rs.evvinor.analitike.podesavanja.PnlKarticaArtikala;
import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.analitike.util.PzAnalitikaFinalizer;
import rs.evvinor.analitike.widget.duznici.WidgetDuznici;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.core.log.PzLogger;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.util.PzFileUtility;
import rs.evvinor.util.PzFinansijeHelper;

public class PzExtensionLoader 
    implements PzExtension
{
    
    private TreeElement element;
    private PzApplication application;
    private PzFinansijeHelper finansijeHelper;
    /**
     * Set only in initExtension; until then getInstance returns null and getLoggedUser fails.
     */
    private static PzExtensionLoader instance;
    private WidgetDuznici widgetDuznici;
    
    public void initExtension(PzApplication application)
    {
        try
        {
            instance = this;
            this.application = application;
            this.application.getTreeElementRegistry().add(element);
            application.getSettingsManager().getPanelIntList().add(new PnlKarticaArtikala());
            
            // Both shortcut actions act only when the active window is a PzDialog; in any other
            // window the key press does nothing.
            application.getShortcutRegistry().addShortcut(
                    "KARTICA_KOMITENTA", 
                    "Kartica komitenta", 
                    "ctrl+shift+K", 
                    createKarticaKomitentaAction());
            application.getShortcutRegistry().addShortcut(
                    "KARTICA_ARTIKLA", 
                    "Kartica artikla", 
                    "ctrl+shift+A", 
                    createKarticaArtiklaAction());
            application.getDokumentFinalizerRegistry().add(new PzAnalitikaFinalizer());
            this.widgetDuznici = new WidgetDuznici();
            this.application.getWidgetRegistry().add(widgetDuznici);
            PzLogger.getInstance().logInfo("rs.evvinor.analitike.ExtensionLoader.initExtension(): Dodat duznici widget");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private AbstractAction createKarticaArtiklaAction()
    {
        return new AbstractAction()
        {
            // Both anonymous actions declare the same serialVersionUID value.
            private static final long serialVersionUID = -5665409469672004922L;

            public void actionPerformed(ActionEvent e)
            {
                Window window = FocusManager.getCurrentKeyboardFocusManager()
                    .getActiveWindow();
                // Opens the single-item card dialog with the active dialog as its owner.
                if(window instanceof PzDialog)
                {
                    ((PzDialog)window).showDialog(
                            PzDialogPojedinacnaKartica.class);
                }
            }
        };
    }
    
    private AbstractAction createKarticaKomitentaAction()
    {
        return new AbstractAction()
        {
            private static final long serialVersionUID = -5665409469672004922L;

            public void actionPerformed(ActionEvent e)
            {
                Window window = FocusManager.getCurrentKeyboardFocusManager()
                    .getActiveWindow();
                if(window instanceof PzDialog)
                {
                    AnalitikaUtil.karticaKomitenta((PzDialog)window);
                }
            }
        };
    }
    
    public void load()
    {
        try
        {
            Document dok = PzFileUtility.loadXML(
                    "rs/evvinor/analitike/resource/view.xml", 
                    this.getClass().getClassLoader());
            element = new TreeElement(
                    dok.getDocumentElement(), 
                    this.getClass().getClassLoader());
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs initExtension to have run, since application is dereferenced; element is cleared, so a
     * later initExtension without a fresh load would register null.
     */
    public void unload()
    {
        ((MainViewWidget)application.
                getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).
                    removeElement(element);
        element = null;
    }
    
    public PzApplication getApplication()
    {
        return application;
    }
    
    /**
     * Reads the current session's user through the stored instance, so it throws
     * NullPointerException before initExtension.
     */
    public static Pzuser getLoggedUser()
    {
        return instance.getApplication().getSession().getLoggedUser();
    }
    
    public static PzExtensionLoader getInstance()
    {
        return instance;
    }
}
