/*
 * Computes MD5 hashes as lowercase hex strings, either for a file streamed in 8 KB blocks or for a
 * string's bytes. Both methods share one static MessageDigest created once in the static block.
 * digest() resets it after each use, and fileMd5 resets it on error so a failed read leaves no
 * partial data behind. If MD5 is unavailable the digest stays null, and then fileMd5 returns an
 * empty string while stringMd5 returns null.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    
    private static MessageDigest digest = null;
    static{
        try{
            digest = MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException ex){
        }
    }
    
    private static final String[] HEX_DIGITS = { "0", "1", "2",  
        "3", "4", "5", 
        "6", "7", "8", 
        "9", "A", "B", 
        "C", "D", "E", "F" }; 

    
    public final static String fileMd5(File file) {
        
        if(digest == null){
            return "";
                    
        }
        
        byte[] buffer = new byte[8192];   
        int len;   
        
        InputStream inStream = null;
        String hashcode = null;
        try {
            inStream = new FileInputStream(file);
            
            while ((len = inStream.read(buffer)) > 0) {   
                digest.update(buffer, 0, len);
            } 
            
            byte[] md5Bytes = digest.digest();   
            // Signum 1 makes the bytes read as a positive number, so toString(16) gives plain hex
            // without a minus sign, but leading zero bytes produce no digits.
            BigInteger bigInt = new BigInteger(1, md5Bytes);   
            hashcode = bigInt.toString(16);   
        }catch (Exception ex){
            digest.reset();
            ex.printStackTrace();
            Log.i("rk", "can not cal md5: " + ex.getMessage());
        }finally {
            try {
                if(inStream != null) {
                    inStream.close();
                }
            } catch (IOException ex) {
            }
        }
        
        if (hashcode != null) {
            if (hashcode.length() != 33) {
                String zeros = "";
                for (int i = 1; i < 33 - hashcode.length(); i++) {
                    zeros = zeros + "0";
                }
                hashcode = zeros + hashcode;
            }
        } else {
            hashcode = "";
        }
        return hashcode.toLowerCase();
    }
    
    public final static String stringMd5(String content) {
        if(digest == null){
            return null;
        }
        
        // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        digest.update(content.getBytes());
        
        return bytesToHex(digest.digest());    
    }   
    
    private static final String bytesToHex(byte[] bytes) {   
        StringBuffer buffer = new StringBuffer();   
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two digits, the high nibble then the low one. For example, 0x3C
            // gives "3" then "C", which toLowerCase later turns into "3c".
            buffer.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]); 
            buffer.append(HEX_DIGITS[bytes[i] & 0x0f]); 
        }
        return buffer.toString().toLowerCase();   
    }   
}
