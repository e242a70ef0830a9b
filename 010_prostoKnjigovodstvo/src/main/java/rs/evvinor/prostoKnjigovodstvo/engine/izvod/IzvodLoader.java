package rs.evvinor.prostoKnjigovodstvo.engine.izvod;

import java.io.File;
import java.util.List;

/**
 * A format of bank statement files; toString is the name the user chooses it by.
 */
public interface IzvodLoader {

	List<IzvodBanke> loadIzvodList(File f) throws Exception;
}
