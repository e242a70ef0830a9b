/*
 * Lists the four consignment transformers that the transformation framework can offer: receipts
 * and returns, each for wholesale and retail. Each call to getTransformers builds new instances,
 * so their priprema flags start false.
 */
package rs.evvinor.konsignacije.transformation;

import java.util.List;
import java.util.Vector;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;

public class KonsignacijeTransformersCollection implements DokumentTransformerCollection {

    public List<DokumentTransformer> getTransformers() {
        List<DokumentTransformer> transformers = new Vector<DokumentTransformer>();
        transformers.add(new PrijemnicaVelikoprodajaTransformer());
        transformers.add(new PrijemnicaMaloprodajaTransformer());
        transformers.add(new PovratnicaMaloprodajaTransformer());
        transformers.add(new PovratnicaVelikoprodajaTransformer());
        return transformers;
    }
}
