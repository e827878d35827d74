/*
 * Finds the other-payment row and the close button under one inflated root in bind;
 * RestoreTipFragment sets a click listener on each.
 */
package com.pelvavo.fiction.databinding;

import android.view.View;

import com.pelvavo.fiction.R;

/** The views of fragment_restore_tip, as view binding would generate them. */
public final class FragmentRestoreTipBinding {
    private final View rootView;
    public final View noSelectLl;
    public final View btnClose;

    private FragmentRestoreTipBinding(View rootView) {
        this.rootView = rootView;
        // Null if the inflated layout has no no_select_ll.
        noSelectLl = rootView.findViewById(R.id.no_select_ll);
        btnClose = rootView.findViewById(R.id.btn_close);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentRestoreTipBinding bind(View rootView) {
        return new FragmentRestoreTipBinding(rootView);
    }
}
