/*
 * Looks up the four views of the list layout once, by id, and keeps them as fields. Compared with
 * CommonListLayoutBinding it also has a status bar view.
 */
package com.jess.baselibrary.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fiction.baselibrary.widget.EmptyView;
import com.pelvavo.fiction.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** The views of common_list_layout2, as view binding would generate them. */
public final class CommonListLayout2Binding {
    private final View rootView;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final EmptyView emptyView;
    public final View statusBarView;

    /**
     * findViewById returns null for an id the layout lacks, so any field here can be null.
     */
    private CommonListLayout2Binding(View rootView) {
        this.rootView = rootView;
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        statusBarView = rootView.findViewById(R.id.status_bar_view);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * bind only wraps the view that already exists; it inflates nothing and checks nothing.
     */
    public static CommonListLayout2Binding bind(View rootView) {
        return new CommonListLayout2Binding(rootView);
    }
}
