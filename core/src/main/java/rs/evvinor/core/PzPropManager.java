package rs.evvinor.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Objects the parts keep between runs (cached exchange rates, the agency's firms...), serialized
 * into files of the data folder, or of another folder where one is named.
 */
public class PzPropManager {

	private final File folder;

	public PzPropManager(File folder) {
		this.folder = folder;
	}

	public File getFile(String name) {
		return new File(folder, name);
	}

	public void saveObject(Object object, String name) throws IOException {
		write(object, getFile(name));
	}

	/** Saves into the file of that name in folder confFile. */
	public void saveBufferedObject(Object object, String name, String confFile) throws IOException {
		write(object, new File(confFile, name));
	}

	/** The object kept in that file; FileNotFoundException where there is none yet. */
	public Object loadBufferedObject(String name) throws IOException, ClassNotFoundException {
		return read(getFile(name), null);
	}

	public Object loadBufferedObject(String name, String confFile) throws IOException, ClassNotFoundException {
		return read(new File(confFile, name), null);
	}

	/** Reads with that class loader, for classes of a part. */
	public Object loadBufferedObject(String name, ClassLoader classLoader) throws IOException, ClassNotFoundException {
		return read(getFile(name), classLoader);
	}

	/** Forgets the object kept under that name. */
	public void clear(String name) {
		getFile(name).delete();
	}

	private void write(Object object, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(object);
		}
	}

	private Object read(File file, final ClassLoader classLoader) throws IOException, ClassNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(file));
				ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				ClassLoader cl = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
				try {
					return Class.forName(desc.getName(), false, cl);
				} catch (ClassNotFoundException e) {
					return super.resolveClass(desc);
				}
			}
		}) {
			return ois.readObject();
		}
	}
}
