/*
 * Converts comma lists to and from text, and reads and writes the clipboard's first item as plain
 * text.
 */
package com.fiction.baselibrary.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    /** "a,b" gives [a, b]; an empty text gives an empty list. */
    public static List<String> splitToList(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        // The copy makes the list growable. String.split drops trailing empty parts, so "a,b,"
        // gives [a, b], while ",a" gives ["", a].
        return new ArrayList<>(Arrays.asList(text.split(",")));
    }

    public static String joinList(List<String> list) {
        // Reverses splitToList: [a, b] gives "a,b".
        return TextUtils.join(",", list);
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The clipboard's text, or null when it holds none. */
    public static String getClipboardText() {
        ClipData clip = clipboard().getPrimaryClip();
        // Null when there is no clip, when it has no items, or when its first item holds no text.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void setClipboardText(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("", text));
    }
}
