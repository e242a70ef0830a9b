package rs.evvinor.prostoKnjigovodstvo.gui.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.prostoKnjigovodstvo.PzExtensionLoader;

/**
 * Edit lock per nalog using OS file locks in a shared directory, so only one user at a time can
 * change it.
 */
public class LockUtility {
	
	public static class NzkLockException extends Exception {
		public NzkLockException(String message) {
			super(message);
		}

		private static final long serialVersionUID = 2471136767665906000L;

	}
	
	/**
	 * Keyed by nalog id. Each FileLock keeps its channel open until unLock releases it.
	 */
	private static HashMap<String, FileLock> locks = new HashMap<String, FileLock>();
	/**
	 * Metoda koja postavlja LOCK na nzk foldera
	 * @param nzk
	 * @throws Exception
	 */
	public static void lock(Nzk nzk) throws Exception {

		String lockDir = getLockDir();
		
		Pzuser user = PzExtensionLoader.getLoggedUser();
		
		//Ukoliko je locka prazan, metoda se ne primenjuje. Proverava se samo da li je trenutni logovani korisnik isti
		//kao vlasnik naloga koji se pokusava otvoriti za izmeni. 
		if (lockDir == null) {
			if (nzk.getPzuser().getPzusername().equals(user.getPzusername())) {
				return;
			} else {
				throw new NzkLockException("Nije definisan deljeni direktorijum, a korisnik koji pokusava da otvori nalog nije vlasnik istog.");
			}
		}
		File dir = new File(lockDir);
		if (dir.exists() && dir.isDirectory()) {
			File fileToLock = new File(lockDir + File.separator + nzk.getIdNalog() + ".nzk");
			if (!fileToLock.exists()) {
				fileToLock.createNewFile();
			}
			
			FileChannel channel = new RandomAccessFile(fileToLock, "rw").getChannel();
			// tryLock returns null without blocking when another process holds the file. Locking
			// the same nalog twice in this JVM throws OverlappingFileLockException instead.
			FileLock lock;
			try {
				lock = channel.tryLock();
			} catch (IOException e) {
				// not on an OverlappingFileLockException: closing a channel of the file would
				// release the lock this program already holds on it
				channel.close();
				throw e;
			}
			if (lock == null) {
				channel.close();
				throw new NzkLockException("Drugi korisnik trenutno upravlja traženim nalogom. Ne možete otvoriti nalog za izmene dokle god ga drugi korisnik ne zatvori.");
			}
			locks.put(nzk.getIdNalog() + "", lock);
			// Records the holder's username in the lock file, encoded with the platform default
			// charset.
			ByteBuffer buffer = ByteBuffer.wrap(user.getPzusername().getBytes());
			channel.write(buffer);

		} else if (!nzk.getPzuser().getPzusername().equals(user.getPzusername())) {
			throw new NzkLockException("Ne postoji deljeni direktorijum, a korisnik koji pokusava da otvori nalog nije vlasnik istog.");
		}

		
	}

	/**
	 * Metoda koja uklanja LOCK sa nzk foldera
	 * @param nzk
	 * @throws Exception
	 */
	public static void unLock(Nzk nzk) throws Exception {
		String lockDir = getLockDir();
		if (lockDir == null) {
			return;
		}
		FileLock lock = locks.get(nzk.getIdNalog() + "");
		if (lock != null) {
			lock.channel().write(ByteBuffer.wrap("".getBytes()), 0);
			lock.release();
			lock.channel().close();
			locks.remove(nzk.getIdNalog() + "");
			// The file is deleted only after the lock is released and its channel closed.
			new File(lockDir + File.separator + nzk.getIdNalog() + ".nzk").delete();
		}
	}

	/**
	 * The local machine setting wins over the database parameter. Returns null when neither is
	 * set.
	 */
	private static String getLockDir() throws Exception {
		String deljeniDir = PzApplication.getApplication().getLocalMachineUserSettings().getString("DELJENI_DIR");
		if (deljeniDir == null) {
			deljeniDir = PzParameter.getParameterValue("DELJENI_DIR");
		}
		if (deljeniDir != null) {
			File nzkDir = new File(deljeniDir + File.separator + "nzk");
			if (!nzkDir.exists()) {
				nzkDir.mkdir();
			}
			return deljeniDir + File.separator + "nzk";
		}

		return null;
	}

}
