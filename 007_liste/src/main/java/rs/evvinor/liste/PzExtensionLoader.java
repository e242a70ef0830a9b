/*
 * Plugs the list module into the host application as a PzExtension. load builds the tree element
 * from view.xml. initExtension registers that element and collects every
 * DokumentTransformerCollection found through ServiceLoader. unload takes the element back out of
 * the main view and stops the collector. load has to run before initExtension, or a null element
 * is registered.
 */
package rs.evvinor.liste;

import java.util.ServiceLoader;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.core.transformation.DokumentTransformerCollection;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.util.PzFileUtility;

public class PzExtensionLoader implements PzExtension
{
    private TreeElement element;
    private PzApplication application;
    private static PzExtensionLoader instance;
    private DokumentTransformerCollector collector;

    public void initExtension(PzApplication application)
    {
        // Exceptions are printed and not rethrown, so the host carries on even if registration or
        // collection stops midway.
        try{
            instance = this;
            this.application = application;
            application.getTreeElementRegistry().add(element);
            // The parts' transformer collections, each listed in its META-INF/services.
            collector = new DokumentTransformerCollector();
            collector.start();
            // ServiceLoader.load(Class) searches with the thread context class loader.
            for (DokumentTransformerCollection c : ServiceLoader.load(DokumentTransformerCollection.class)){
                collector.addTransformers(c);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void load()
    {
        try{
            Document dok = PzFileUtility.loadXML("rs/evvinor/liste/resource/view.xml", this.getClass().getClassLoader());
            element = new TreeElement(dok.getDocumentElement(), this.getClass().getClassLoader());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void unload()
    {
        ((MainViewWidget)application.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).removeElement(element);
        element = null;
        if (collector != null) collector.stop();
    }

    public PzApplication getApplication()
    {
        return application;
    }
    
    
    public static Pzuser getLoggedUser(){
        // Reads the session of the application passed to the last initExtension call, so that call
        // must have happened first.
        return instance.getApplication().getSession().getLoggedUser();
    }
    
    public static PzExtensionLoader getInstance(){
        return instance;
    }
}
