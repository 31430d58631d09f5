/*
 * Handles keys and ciphers for exchanging data: init generates an RSA pair and keeps both halves
 * as Base64 text in static fields, and getAESKey makes random AES keys. decryptAESKey unwraps an
 * RSA-encrypted AES key, and the AES methods encrypt or decrypt Base64 text with such keys. init
 * has to run before the key getters return anything but null. Most methods catch their exceptions
 * and return null instead of throwing.
 */
package app.device;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
	
	/**
	 * Base64 text of the X.509-encoded public key from the last init call; it is null until init
	 * succeeds.
	 */
	private static String publicKey ;

	/**
	 * Base64 text of the PKCS#8-encoded private key, with the same lifetime as publicKey.
	 */
	private static String privateKey;
	
	/**
	 * Each call replaces both keys with a new 2048-bit pair; if no RSA provider is available, the
	 * error is only logged and the fields keep their old values.
	 */
	public static void init(){
		try {
			generateRsaKeyPair();
		} catch (NoSuchAlgorithmException e) {
			Logger2.e("", "NoSuchAlgorithmException: " + e.getMessage());
		}
	}
	
	/**
	 * Method to generate <code>RSA</code> key pair and save into variables 
	 * @throws NoSuchAlgorithmException NoSuchAlgorithmException
	 */
	private static void generateRsaKeyPair() throws NoSuchAlgorithmException{
		//Create KeyPairGenerator object
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		//Initialize KeyPairGenerator
		kpg.initialize(2048);
		//Generating a key pair 
		KeyPair kp = kpg.generateKeyPair();
		//Store private and public key into PrivateKey and PublicKey class object 
		PrivateKey pk = kp.getPrivate();
		PublicKey puk = kp.getPublic();

		//Get encoded private and public key

		byte privateKeyBytes[] = (pk.getEncoded());
		byte publicKeyBytes[] = (puk.getEncoded());

		//Store private and public key into variables as Base64 string 
		privateKey = Base64.encodeToString(privateKeyBytes,Base64.DEFAULT);
		// DEFAULT encoding inserts line breaks, which Base64.decode in DEFAULT mode accepts when
		// the key is read back.
		publicKey = Base64.encodeToString(publicKeyBytes,Base64.DEFAULT);

	}

	public static String getPublicKey(){
		return publicKey;
	}

	public static String getPrivateKey(){
		return privateKey;
	}


	/**
	 * Returns a fresh random 128-bit key as Base64: the 16 bytes encode to 24 characters ending in
	 * "==", followed by the newline that DEFAULT appends.
	 */
	public static String getAESKey() throws NoSuchAlgorithmException{
		//Get the KeyGenerator
		KeyGenerator kgen;
		kgen = KeyGenerator.getInstance("AES");
		//Initialize the KeyGenerator
		kgen.init(128);
		/*generate the Secret Key that will be used to encrypt the data*/
		SecretKey aesKey = kgen.generateKey();
		//Converts a SecretKey into a Base64 string
		byte[] raw = aesKey.getEncoded();
		String encodedKey = Base64.encodeToString(raw, Base64.DEFAULT);

		return encodedKey;
	}

	/**
	 * Decodes the Base64 ciphertext and decrypts it with PKCS#1 v1.5 padding, using the private
	 * key passed in rather than the stored field. With a 2048-bit key the decoded input has to be
	 * 256 bytes long. Any failure is printed and yields null.
	 */
	public static byte[] decryptAESKey(String encryptedAesKey, String privateKey){

		byte[] finalAesKey = null;
		try{  

			PrivateKey pk = getPrivateKey(privateKey);
			byte[] requestSecurityKeyByte = Base64.decode(encryptedAesKey, Base64.DEFAULT);

			Cipher decipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			decipher.init(Cipher.DECRYPT_MODE, pk);
			finalAesKey = decipher.doFinal(requestSecurityKeyByte);

		}
		catch (Exception e){
			e.printStackTrace();
		}

		return finalAesKey;

	}
	/**
	 * Unlike the no-argument getPrivateKey, this parses a Base64 PKCS#8 string into a key object
	 * and throws on bad input instead of returning null.
	 */
	public static PrivateKey getPrivateKey(String strPrivateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {


		KeyFactory kf = KeyFactory.getInstance("RSA");
		byte[] b = Base64.decode(strPrivateKey.getBytes(), Base64.DEFAULT);
		PKCS8EncodedKeySpec spec =
				new PKCS8EncodedKeySpec(b);
		PrivateKey privKey = (RSAPrivateKey) kf.generatePrivate(spec);

		return privKey;
	}

	/**
	 * Takes raw key bytes, which must be 16, 24 or 32 long for AES, and Base64 ciphertext in ECB
	 * mode with PKCS5 padding. The plaintext is built with the platform's default charset, and any
	 * failure yields null.
	 */
	public static String decryptDataUsingAES(byte[] key,String encData) {
		String decryptedData = null;
		SecretKey requestKeyDecryption = new SecretKeySpec(key, "AES");
		try {
			//Get Cipher Instance
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			//Initialize Cipher for DECRYPT_MODE
			cipher.init(Cipher.DECRYPT_MODE, requestKeyDecryption);

			byte[] decodedEncData = Base64.decode(encData, Base64.DEFAULT);

			byte[] decryptedBytes = cipher.doFinal(decodedEncData);

			decryptedData = new String(decryptedBytes);
		}
		catch (Exception e){
			e.printStackTrace();
		} 
		return decryptedData;
	}
	
	/**
	 * Takes the key as Base64 text, unlike decryptDataUsingAES, which takes raw bytes; the
	 * transformation named only "AES" leaves mode and padding to the provider default.
	 */
	public static String encryptDataUsingAES(String pk,String plainData) {
		String encryptedData = null;
		byte[] decodedKey = Base64.decode(pk, Base64.DEFAULT);
		SecretKey requestKeyEncryption = new SecretKeySpec(decodedKey, "AES");
		try {
			//Get Cipher Instance
			Cipher cipher = Cipher.getInstance("AES");
			//Initialize Cipher for ENCRYPT_MODE
			cipher.init(Cipher.ENCRYPT_MODE, requestKeyEncryption);

			byte[] encryptedBytes = cipher.doFinal(plainData.getBytes());

			encryptedData = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
		}
		catch (Exception e){
			e.printStackTrace();
		} 
		return encryptedData;
	}

	public static String encryptDataUsingAESWithPasswordIV(String plainData) {
		// Passes its input to encryptAesCbc with the key and IV arrays built here and returns that
		// method's result.
		return encryptAesCbc(new byte[]{}, new byte[]{}, plainData);
	}

	public static String encryptLogUsingAESWithPasswordIV(String plainData) {
		byte[] ivToUseBytes = new byte[]{};
		byte[] decodedKey = new byte[]{};
		// Makes the same call as encryptDataUsingAESWithPasswordIV, with the arrays held in named
		// locals.
		return encryptAesCbc(decodedKey, ivToUseBytes, plainData);
	}

	/**
	 * Encrypts in CBC mode with PKCS5 padding: a 20-byte plaintext pads to 32 bytes, which is two
	 * 16-byte blocks, and the IV has to be 16 bytes long. The output is Base64 with NO_WRAP, a
	 * single line unlike the DEFAULT encoding used elsewhere in this class. Each cipher exception
	 * is logged at info level and produces null.
	 */
	private static String encryptAesCbc(byte[] decodedKey, byte[] ivToUseBytes, String plainData) {
		SecretKeySpec requestKeyEncryption = new SecretKeySpec(decodedKey, "AES");
		IvParameterSpec ivParam = new IvParameterSpec(ivToUseBytes);
		try {
			//Get Cipher Instance
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			//Initialize Cipher for ENCRYPT_MODE
			cipher.init(Cipher.ENCRYPT_MODE, requestKeyEncryption, ivParam);
			//Get the out put encrypted data
			byte[] encryptedBytes = cipher.doFinal(plainData.getBytes());
			//Return Base64 string
			return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
		} catch(NoSuchAlgorithmException e){
			Logger2.i("EncryptionUtil", e.getMessage());
		}catch(NoSuchPaddingException e){
			Logger2.i("EncryptionUtil", e.getMessage());
		}catch(InvalidKeyException e){
			Logger2.i("EncryptionUtil", e.getMessage());
		}catch(IllegalBlockSizeException e){
			Logger2.i("EncryptionUtil", e.getMessage());
		}catch(BadPaddingException e){
			Logger2.i("EncryptionUtil", e.getMessage());
		}catch(InvalidAlgorithmParameterException e){
			Logger2.i("EncryptionUtil", e.getMessage());
		} catch (Exception e){
			Logger2.i("EncryptionUtil", e.getMessage());
		}
		// Reached only after one of the catches above.
		return null;
	}


}
