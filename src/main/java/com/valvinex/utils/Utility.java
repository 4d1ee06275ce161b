package com.valvinex.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valvinex.R;

import java.security.MessageDigest;

public class Utility {

    /**
     * A wait dialog for the activity, not yet shown.
     */
    public static ProgressDialog getProgress(Activity activity) {
        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(activity.getString(R.string.tip_wait));
        pd.setCancelable(false);
        return pd;
    }

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
