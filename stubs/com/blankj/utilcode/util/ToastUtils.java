/* Replacement for the utility library's toast call under the obfuscated name the app uses: y(text) shows the text in a short toast. */
package com.blankj.utilcode.util;

import android.widget.Toast;

import com.fiction.baselibrary.util.ContextHolder;

public class ToastUtils {
    public static void y(CharSequence text) {
        Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
