/*
 * Gathers DokumentTransformerCollection objects and flattens their transformers into one list on
 * request. start publishes this object through the static getInstance. stop drops both the
 * registered collections and that static reference, so getInstance returns null before start and
 * after stop.
 */
package rs.evvinor.liste;

import java.util.List;
import java.util.Vector;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;

public class DokumentTransformerCollector
{
    private Vector<DokumentTransformerCollection> transformers;
    private static DokumentTransformerCollector instance;
    
    public void start(){
        instance = this;
    }
    
    public void stop(){
        transformers = null;
        instance = null;
    }
    
    public void addTransformers(DokumentTransformerCollection t){
        if (transformers == null) transformers = new Vector<DokumentTransformerCollection>();
        transformers.add(t);
    }
    
    public void removeTransformers(DokumentTransformerCollection t){
        if (transformers != null) transformers.remove(t);
    }
    
    public List<DokumentTransformer> getTransformers(){
        Vector<DokumentTransformer> res = new Vector<DokumentTransformer>();
        // Flattens the collections in registration order. It needs at least one addTransformers
        // call since the last stop, because the vector is only created there.
        for (DokumentTransformerCollection c : transformers){
            res.addAll(c.getTransformers());
        }
        return res;
    }
    
    public static DokumentTransformerCollector getInstance(){
        return instance;
    }
}
