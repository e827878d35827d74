/* Replacement for the utility library's toast call: showShort(text) shows the text in a short toast. */
package com.blankj.utilcode.util;

import android.widget.Toast;

import com.fiction.baselibrary.util.ContextHolder;

public class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
