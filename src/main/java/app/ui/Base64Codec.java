package app.ui;

import android.util.Base64;

/** Base64 text to bytes, through the platform's codec. */
public class Base64Codec {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
