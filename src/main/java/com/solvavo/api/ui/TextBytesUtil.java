package com.solvavo.api.ui;

import android.text.Editable;

import com.solvavo.api.io.RawBytes;

import java.nio.CharBuffer;
import java.util.Arrays;

/**
 * The text of a sensitive text field kept as a char RawBytes instead of a String: copies between
 * the field's Editable and the RawBytes, and the RawBytes' text for the field. Copies that are
 * replaced are overwritten with '0' (RawBytes.setCharArray). An interface, as WidgetDataRecorder also
 * checks widgets against this name (no widget here implements it).
 */
public interface TextBytesUtil {

    /** The Editable's characters in a new array. */
    static char[] toChars(Editable editable) {
        char[] chars = new char[editable.length()];
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }

    /** Puts the Editable's characters into the RawBytes, in place of its earlier content. */
    static void copyFromEditable(RawBytes bytes, Editable editable) {
        bytes.setCharArray(toChars(editable));
    }

    /** Puts a copy of the characters into the RawBytes, in place of its earlier content. */
    static void copyFromChars(RawBytes bytes, char[] chars) {
        bytes.setCharArray(Arrays.copyOf(chars, chars.length));
    }

    /** The RawBytes' characters as a CharSequence (no String of them is made); empty when it has none. */
    static CharSequence toCharSequence(RawBytes bytes) {
        char[] chars = bytes.getCharArray();
        return chars == null ? "" : CharBuffer.wrap(chars);
    }

    /** The RawBytes' text (char or UTF-8 byte content); empty when it has none. */
    static String toText(RawBytes bytes) {
        char[] chars = bytes.getCharArray();
        return chars == null ? "" : new String(chars);
    }
}
