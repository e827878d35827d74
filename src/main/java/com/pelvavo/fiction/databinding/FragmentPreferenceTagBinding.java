/*
 * Finds the preference-setting view and the close button under one inflated root when bind is
 * called, and keeps that root for getRoot.
 */
package com.pelvavo.fiction.databinding;

import android.view.View;

import com.novel.ui.widget.PreferenceSettingView;
import com.pelvavo.fiction.R;

/** The views of fragment_preference_tag, as view binding would generate them. */
public final class FragmentPreferenceTagBinding {
    private final View rootView;
    public final PreferenceSettingView preferenceSettingView;
    /**
     * Typed as a plain View, so any view with this id can act as the close button, whatever its
     * class.
     */
    public final View btnClose;

    private FragmentPreferenceTagBinding(View rootView) {
        this.rootView = rootView;
        preferenceSettingView = rootView.findViewById(R.id.preference_setting_view);
        btnClose = rootView.findViewById(R.id.btn_close);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentPreferenceTagBinding bind(View rootView) {
        return new FragmentPreferenceTagBinding(rootView);
    }
}
