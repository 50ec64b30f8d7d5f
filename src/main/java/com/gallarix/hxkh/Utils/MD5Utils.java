/*
 * Turns a string into its MD5 digest written as lower-case hex. LoginActivity uses this to hash
 * the password before sending it.
 */
package com.gallarix.hxkh.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits, e.g. "123456" gives
     * "e10adc3949ba59abbe56e057f20f883e".
     */
    public static String parseStrToMd5L32(String str) {
        try {
            // Hashing the UTF-8 bytes makes the result the same on every device, whatever its
            // default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255 so each byte prints as
                // exactly two digits, e.g. byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Every Java platform must provide MD5, so this branch is not expected to run.
            return null;
        }
    }
}
