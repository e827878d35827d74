/*
 * Looks up the refresh layout, the list and the empty view once, by id, and holds them for the
 * screen that inflated the layout.
 */
package com.jess.baselibrary.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fiction.baselibrary.widget.EmptyView;
import com.pelvavo.fiction.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/** The views of common_list_layout, as view binding would generate them. */
public final class CommonListLayoutBinding {
    private final View rootView;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final EmptyView emptyView;

    /**
     * Each lookup returns null if the layout has no view with that id.
     */
    private CommonListLayoutBinding(View rootView) {
        this.rootView = rootView;
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * bind takes a view that is already inflated and creates no views.
     */
    public static CommonListLayoutBinding bind(View rootView) {
        return new CommonListLayoutBinding(rootView);
    }
}
