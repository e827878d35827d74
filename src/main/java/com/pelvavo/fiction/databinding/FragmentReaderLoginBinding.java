/*
 * Finds an anchor view, a close button and three sign-in buttons under one inflated root when bind
 * is called, and keeps that root for getRoot.
 */
package com.pelvavo.fiction.databinding;

import android.view.View;

import com.pelvavo.fiction.R;

/** The views of fragment_reader_login, as view binding would generate them. */
public final class FragmentReaderLoginBinding {
    private final View rootView;
    public final View anchorView;
    public final View btnClose;
    /**
     * All five fields are plain Views, so through them only View members such as click listeners
     * and visibility are reachable without a cast.
     */
    public final View btnLoginType6;
    public final View btnLoginType5;
    public final View btnEmailLogin;

    private FragmentReaderLoginBinding(View rootView) {
        this.rootView = rootView;
        anchorView = rootView.findViewById(R.id.anchor_view);
        btnClose = rootView.findViewById(R.id.btn_close);
        btnLoginType6 = rootView.findViewById(R.id.btn_login_type6);
        btnLoginType5 = rootView.findViewById(R.id.btn_login_type5);
        btnEmailLogin = rootView.findViewById(R.id.btn_email_login);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentReaderLoginBinding bind(View rootView) {
        return new FragmentReaderLoginBinding(rootView);
    }
}
