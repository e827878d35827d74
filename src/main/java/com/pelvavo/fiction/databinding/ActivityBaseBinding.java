/*
 * Finds the title bar, the content frame and the loading view under one inflated root, once, when
 * bind is called, and keeps that root for getRoot.
 */
package com.pelvavo.fiction.databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.fiction.baselibrary.widget.TitleBar;
import com.pelvavo.fiction.R;

/** The views of activity_base, as view binding would generate them. */
public final class ActivityBaseBinding {
    private final View rootView;
    public final TitleBar titleBar;
    public final FrameLayout content;
    public final View loading;

    private ActivityBaseBinding(View rootView) {
        this.rootView = rootView;
        // findViewById gives null when the root holds no view with this id, and the field then
        // stays null.
        titleBar = rootView.findViewById(R.id.title_bar);
        content = rootView.findViewById(R.id.content);
        loading = rootView.findViewById(R.id.loading);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityBaseBinding bind(View rootView) {
        return new ActivityBaseBinding(rootView);
    }
}
