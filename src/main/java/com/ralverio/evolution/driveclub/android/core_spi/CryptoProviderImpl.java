/*
 * Supplies hash helpers to the core. Both methods hash the string's bytes in the platform default
 * charset and return the result as lowercase hex, or null when the JDK call fails.
 */
package com.ralverio.evolution.driveclub.android.core_spi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.alvilia.driveclub.mobile_core.CryptoProvider;

public class CryptoProviderImpl extends CryptoProvider {

	private String TAG = "CryptoProviderImpl";
	
	@Override
	public String md5Digest(String data) {
		
		String result = null;
		
	    try {
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.update(data.getBytes());
	        byte[] digest = messageDigest.digest();
	        StringBuffer hexString = new StringBuffer();
	        
	        for(byte b : digest) {
	            // Masking with 0xff turns a negative byte into 0..255 before formatting, so byte
	            // -1 gives "ff" rather than a sign-extended value. Each byte yields two digits,
	            // which makes 32 characters for MD5's 16 bytes.
	            hexString.append(String.format("%02x", b & 0xff));
	        }
	        
	        result = hexString.toString();
	        
	    } catch(NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    
		return result;
	}

	@Override
	public String hmacSha1(String message, String key) {

		String result = null;
		
        byte[] hmacSha1;  
        
        try {  
            Mac mac = Mac.getInstance("HmacSHA1");  
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");  
            mac.init(secretKeySpec);  
            hmacSha1 = mac.doFinal(message.getBytes());  
            
	        StringBuffer hexString = new StringBuffer();
	        
	        for(byte b : hmacSha1) {
	            hexString.append(String.format("%02x", b & 0xff));
	        }
	        
	        result = hexString.toString();
	        
        } catch(Exception e) {  
        	e.printStackTrace();  
        }  
        
		return result;
	}
}
