package rs.evvinor.core.transformation;

import java.util.List;

/**
 * The transformers a part offers (registered with the lists part's collector).
 */
public interface DokumentTransformerCollection {

	List<DokumentTransformer> getTransformers();
}
