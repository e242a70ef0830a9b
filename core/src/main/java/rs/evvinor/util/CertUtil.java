package rs.evvinor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rs.evvinor.core.PzSettingsManager;

/**
 * Keeps the certificate of an https host in the program's trust store; one that the store does not
 * trust is refused.
 */
public class CertUtil {

	/**
	 * Takes the certificate chain that host:443 presents and, where it passes the trust check but
	 * the handshake still fails, adds it to the program's trust store (jssecacerts in the data
	 * folder, begun from the JVM's cacerts) and makes that store the default for https connections.
	 * A chain that fails the trust check is not added: its SSLException goes to the caller. A host
	 * that can't be reached is left alone: no connection goes to it, so it needs no certificate.
	 */
	public static void installCert(String host, char[] passphrase) throws Exception {
		char[] password = passphrase != null ? passphrase : "changeit".toCharArray();
		File file = new File(PzSettingsManager.getInstance().getDataFolder(), "jssecacerts");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		File source = file.isFile() ? file : new File(System.getProperty("java.home"), "lib/security/cacerts");
		try (InputStream in = new FileInputStream(source)) {
			ks.load(in, password);
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		X509TrustManager trusted = (X509TrustManager) tmf.getTrustManagers()[0];
		X509Certificate[][] chain = new X509Certificate[1][];
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return trusted.getAcceptedIssuers();
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				trusted.checkClientTrusted(certs, authType);
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				trusted.checkServerTrusted(certs, authType);
				chain[0] = certs;
			}
		}}, null);
		boolean add = false;
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
			socket.connect(new InetSocketAddress(host, 443), 5000);
			socket.setSoTimeout(5000);
			socket.startHandshake();
		} catch (SSLException e) {
			if (chain[0] == null) {
				throw e;
			}
			add = true;
		} catch (IOException e) {
			System.err.println("CertUtil: " + host + " can't be reached (" + e + "), no certificate installed");
			return;
		}
		if (add) {
			for (int i = 0; i < chain[0].length; i++) {
				ks.setCertificateEntry(host + "-" + (i + 1), chain[0][i]);
			}
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				ks.store(out, password);
			}
			tmf.init(ks);
		}
		if (add || source == file) {
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(trusting);
		}
	}
}
