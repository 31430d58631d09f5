/*
 * Searches the Android CA store for a certificate whose subject CN equals exactly one of the given
 * names. getCertificate returns the first such certificate, and isCertExist only reports whether
 * one exists. Both use the same search: a subject DN that contains a name is split into
 * comma-separated parts, the CN value is taken from the part holding "CN=", and that value is
 * compared exactly. A null name array and any exception are logged, and the result is then null or
 * false.
 */
package passpoint.realm;

import app.device.Logger2;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertificateChecker {
	
	private static String logTag = "SMC.CertificateInfo";
	
	/**
	 * Returns the first match in alias enumeration order, or null when nothing matches, the array
	 * is null, or an error occurs.
	 */
	public static X509Certificate getCertificate(String[] ca)
	{
		if(ca == null){
			Logger2.e(logTag, "no ca specified");
			return null;
		}
		try{
			
			KeyStore caStore = KeyStore.getInstance("AndroidCAStore");
			if(caStore!= null){
				// The Android CA store is loaded with null stream and password.
				caStore.load(null, null);
				Enumeration<String> aliases = caStore.aliases();
				while(aliases.hasMoreElements())
				{
					String alias = aliases.nextElement();
					X509Certificate cert = (X509Certificate) caStore.getCertificate(alias);
					String fingerprint = cert.getSubjectDN().getName();
					for(String subca : ca){
						// contains is only a prefilter; the exact CN check below stops partial
						// hits, e.g. name "Root" inside "CN=Example Root CA".
						if(fingerprint.contains(subca)){
							//get the cn name
							String[] details = fingerprint.split(",");
							for(String item : details){
								if(item.contains("CN=")){
									String[] words = item.split("=");
									String cn = null;
									// Only a part with exactly one "=" gives a value; "CN=" alone
									// or a value containing "=" is skipped.
									if(words.length == 2){
										cn = words[1];
									}
									
									if(cn != null && cn.equals(subca)){
										Logger2.i(logTag, cn, "is installed");
										return cert;
									}
								}
							}
							
						}
					}
				}
			}
		}catch(IOException e){
			Logger2.e(logTag, "IOException:", e.getMessage());
		}catch(KeyStoreException ke){
			Logger2.e(logTag, "KeyStoreException:", ke.getMessage());
		}catch(NoSuchAlgorithmException ne){
			Logger2.e(logTag, "NoSuchAlgorithmException:", ne.getMessage());
		}catch(CertificateException ce){
			Logger2.e(logTag, "CertificateException:", ce.getMessage());
		}catch(Exception ex)
		{
			Logger2.e(logTag, "Exception:", ex.getMessage());
		}
		
		return null;
	}
	/**
	 * Runs the same search as getCertificate but returns true on the first exact CN match and
	 * false otherwise.
	 */
	public static boolean isCertExist(String[] ca)
	{
		boolean found  = false;
		if(ca == null){
			Logger2.e(logTag, "no ca specified");
			return found;
		}
		try{
			
			KeyStore caStore = KeyStore.getInstance("AndroidCAStore");
			if(caStore!= null){
				caStore.load(null, null);
				Enumeration<String> aliases = caStore.aliases();
				while(aliases.hasMoreElements())
				{
					String alias = aliases.nextElement();
					X509Certificate cert = (X509Certificate) caStore.getCertificate(alias);
					String fingerprint = cert.getSubjectDN().getName();
					for(String subca : ca){
						// A certificate is counted only when some given name appears in its
						// subject DN and also equals its CN exactly.
						if(fingerprint.contains(subca)){
							//get the cn name
							String[] details = fingerprint.split(",");
							for(String item : details){
								if(item.contains("CN=")){
									String[] words = item.split("=");
									String cn = null;
									if(words.length == 2){
										cn = words[1];
									}
									
									if(cn != null && cn.equals(subca)){
										Logger2.i(logTag, cn, "is installed");
										return true;
									}
								}
							}
							
						}
					}
				}
			}
		}catch(IOException e){
			Logger2.e(logTag, "IOException:", e.getMessage());
		}catch(KeyStoreException ke){
			Logger2.e(logTag, "KeyStoreException:", ke.getMessage());
		}catch(NoSuchAlgorithmException ne){
			Logger2.e(logTag, "NoSuchAlgorithmException:", ne.getMessage());
		}catch(CertificateException ce){
			Logger2.e(logTag, "CertificateException:", ce.getMessage());
		}catch(Exception ex)
		{
			Logger2.e(logTag, "Exception:", ex.getMessage());
		}
		
		return found;
	}

}
