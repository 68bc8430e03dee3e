/*
 * Streams a file through MD5 and returns its digest as a lowercase hex string.
 */
package com.mibeza.utill;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 checksum of a file, as hex digits.
 */
public class MD5_Utill {

    public String getMD5Checksum(String filePath) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int length;
            // The loop ends when read returns -1 at the end of the file, so memory use stays at
            // one 8 KB buffer.
            while ((length = in.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        StringBuilder checksum = new StringBuilder();
        for (byte b : digest.digest()) {
            // A 16-byte digest gives 32 hex digits; %x treats a negative byte as unsigned, so -1
            // becomes ff.
            checksum.append(String.format("%02x", b));
        }
        return checksum.toString();
    }
}
