/*
 * Provides AES encryption keyed by a string: setP builds the key and two ready ciphers that
 * encryptAES and decryptAES reuse to turn text into Base64 ciphertext and back, while the stream
 * methods build a fresh cipher from the stored key on each call. getInstance hands out one shared
 * instance, so a key set once serves every later caller, and setP must run before any encrypt or
 * decrypt call.
 */
package com.zalnerex.dh.game.defence.utils;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
	/**
	 * Created lazily; dispose sets it back to null so the next getInstance builds a new instance
	 * with no key.
	 */
	private static EncryptUtils encryptUtils;
	private SecretKeySpec skeySpec;

	private Cipher encrypter;
	private Cipher decrypter;
	private final String CIPHER_ALGORITHM = "AES";
	private final String KEY_ALGORITHM = "AES";

	public static EncryptUtils getInstance(){
		if(encryptUtils == null){
			encryptUtils = new EncryptUtils();
		}
		return encryptUtils;
	}
	
	public void dispose(){
		encryptUtils = null;
	}
	
	public EncryptUtils(){
		skeySpec = null;
	}

	/**
	 * Failures are only printed, so on failure skeySpec keeps its previous value, which is null on
	 * first use.
	 */
	public void setP(String p) {
		try {
			skeySpec = getRawKey(p);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private SecretKeySpec getRawKey(String p) throws Exception {
		// Key bytes come from the platform default charset, and AES init rejects lengths other
		// than 16, 24 or 32 bytes, so a 16-character ASCII string gives a 128-bit key.
		SecretKeySpec skeySpec = new SecretKeySpec(p.getBytes(), CIPHER_ALGORITHM);

		// 암호화 객체 생성
		encrypter = Cipher.getInstance(CIPHER_ALGORITHM);
		encrypter.init(Cipher.ENCRYPT_MODE, skeySpec);//암호화KEY값 으로 저장
		decrypter = Cipher.getInstance(CIPHER_ALGORITHM);
		decrypter.init(Cipher.DECRYPT_MODE, skeySpec);//복호화KEY값 으로 저장
		
		return skeySpec;
	}

	public String encryptAES(String str) throws Exception {
		String result = "";
		if(str != null && 0 < str.length()) {
			// doFinal finishes and resets the cipher, so the same encrypter can serve the next
			// call; null or empty input skips it and returns an empty string.
			byte[] encrypted = encrypter.doFinal(str.getBytes());
			result = new String(Base64Coder.encode(encrypted));//Base64인코딩
		}
		return result;
	}
	
	public String decryptAES(String code) throws Exception {
		String result = "";
		if(code != null && 0 < code.length()) {
			// Input must be Base64 of bytes made with the same key, otherwise the decoder or
			// doFinal throws to the caller.
			byte[] decrypted = decrypter.doFinal(Base64Coder.decode(code.toCharArray()));
			result = new String(decrypted);
		}
		return result;
	}

	public void encryptFile(InputStream is, OutputStream os) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		CipherInputStream cis = new CipherInputStream(is, cipher);
		int c = 0;
		// Copies one byte at a time through the cipher until end of stream; both streams are
		// closed only when this loop completes.
		while((c = cis.read()) != -1) {
		     os.write(c);
		}
		is.close();
		os.close();
    }
	
	public void decryptFile(InputStream is, OutputStream os) throws IOException, GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		CipherInputStream cis = new CipherInputStream(is, cipher);
		int c = 0;
		while((c = cis.read()) != -1) {
			os.write(c);
		}
		is.close();
		os.close();
	}
	
	/**
	 * Decrypts a stream of JSON text and parses it; any failure, such as no key or malformed JSON,
	 * is swallowed and yields null.
	 */
	public JsonValue decryptFile(InputStream is){
		BufferedReader br = null;
		CipherInputStream cis = null;
		StringBuffer sb = new StringBuffer();
		String buf;
		JsonValue json = null;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			cis = new CipherInputStream(is, cipher);
			br = new BufferedReader(new InputStreamReader(cis));
			
			while((buf = br.readLine()) != null) {
				sb.append(buf);
				// readLine strips line endings, so a carriage return is put back to keep lines
				// separated for the parser.
				sb.append("\r");
			}
			JsonReader jr = new JsonReader();
			json = jr.parse(sb.toString());
		} catch(Exception e) {
		} finally {
			if(is != null) { try { is.close(); } catch(IOException ioe) {} }
			if(br != null) { try { br.close(); } catch(IOException ioe) {} }
			if(cis != null) { try { cis.close(); } catch(IOException ioe) {} }
		}
		
		return json;
	}
	
	public static void main(String[] s) throws Exception {
		EncryptUtils ea = EncryptUtils.getInstance();
		ea.setP("changeme_key_16b");


		String ssn = "defence";
		System.out.println("org ssn :: "+ssn);
		System.out.println("byte ssn :: "+Arrays.toString(ssn.getBytes()));

		ssn = ea.encryptAES(ssn);
		System.out.println("encryptAES :: "+ssn);
		System.out.println("encryptAES size :: "+ssn.length());

		ssn = ea.decryptAES(ssn);
		System.out.println("encryptAES :: "+ssn);
	}
}
