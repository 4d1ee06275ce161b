/*
 * String helpers for payloads: gzip followed by Base64, and plain Base64 encoding and decoding.
 * Null input maps to "" in all of them, and so does empty input for the plain Base64 pair.
 */
package com.obrefen.dace.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class HttpUrlHelper {

    public static String GZIPBase64Encode(String str) throws IOException {
        String gzipstr;
        if (str == null){
            gzipstr = "";
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            // The gzip stream must be closed before the buffer is read, because closing writes the
            // remaining compressed data and trailer.
            gzip.write(str.getBytes());
            gzip.close();
            // Base64.DEFAULT inserts line breaks, so newlines are stripped to give one unbroken
            // string.
            gzipstr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replace("\n", "");
        }
        return gzipstr;
    }

    public static String base64Encode(String s) {
        if(s == null || "".equals(s)){
            return "";
        }
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT).replace("\n", "");
    }

    public static String base64Decode(String s) {
        if (s != null && !"".equals(s)) {
            String result = "";
            try {
                // Malformed input is swallowed and yields "".
                result = new String(Base64.decode(s, Base64.DEFAULT));
            } catch(Throwable e) {
            }
            return result;
        } else {
            return "";
        }
    }

}
