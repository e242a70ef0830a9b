/*
 * Supplies this module's document transformers, a new NivelacijaTransformer and a new
 * PopisTransformer, in a fresh Vector on each call to getTransformers.
 */
package rs.evvinor.analitike.transformation;

import java.util.List;
import java.util.Vector;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;

public class AnalitikeTransformersCollection implements DokumentTransformerCollection{

    public List<DokumentTransformer> getTransformers() {
        Vector<DokumentTransformer> t= new Vector<DokumentTransformer>();
        t.add(new NivelacijaTransformer());    
        t.add(new PopisTransformer());
        return t;
    }
    
    
    
}
