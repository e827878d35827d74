/*
 * Shows book genres in a grid loaded through CategoryPresenter, opens CategoryBookListActivity for
 * a tapped genre and sends screen views, clicks and long item exposures to analytics. initData
 * reads the genre type and requests the list, and setListData replaces or appends adapter data
 * depending on the page index. When a load fails, the empty view shows a no-network or error
 * state. Tapping it either starts a login, marking it pending, or retries the request. A later
 * login event with code 1 reloads the list, and a logout event clears the pending flag.
 */
package com.pelvavo.fiction.bookstore

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.util.NetworkUtils
import com.fiction.baselibrary.util.ScreenUtils
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.model.CategoryItem
import com.jess.baselibrary.databinding.CommonListLayout2Binding
import com.pelvavo.fiction.R
import com.pelvavo.fiction.view.actvitity.CategoryBookListActivity
import com.pelvavo.fiction.view.adapter.BookCategoryAdapter
import com.pelvavo.fiction.view.fragment.BaseInViewPager2ListCustomFragment
import com.pelvavo.pv.presenter.CategoryPresenter
import com.pelvavo.sensors.RecyclerViewTrack
import com.pelvavo.sensors.SensorsConfig
import com.novel.ui.widget.GridSpacingItemDecoration
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import com.tencent.common.util.ConvertUtils
import message.MessageManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import device.DeviceType
import login.LoginManager
import logging.Logger
import message.EventMessage
import tracking.TrackManager

class BookGenresFragment : BaseInViewPager2ListCustomFragment<CategoryPresenter, CategoryItem, BookCategoryAdapter, CommonListLayout2Binding>(),
    ScreenAutoTracker {
    private var track: RecyclerViewTrack? = null
    /**
     * Read from the "type" argument, or 0 without arguments; the login reload passes true to the
     * presenter only while this is 0.
     */
    private var genreType = 0
    /**
     * Returned by getPageSize; initData also turns load-more off, so scrolling does not ask for a
     * second page.
     */
    private var pageSize = 1000
    /**
     * Assigned in createAdapter; setListData and the click setup use safe calls, so they do
     * nothing while it is still null.
     */
    private var adapter: BookCategoryAdapter?=null
    /**
     * Starts true and is replaced in adjustTopSpacing by the "isSubTab" argument, which defaults
     * to false. Until then isPullToRefreshEnabled returns false.
     */
    private var isSubTab = true


    /**
     * Only code 1 is handled, and its data is the login state. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage<Boolean>?) {
        if (event==null) return
        when (event.code) {
            1 -> {
                val isLogin = event.data
                if (isLogin) {
                    // Unlike initData and the empty-view retry, the second argument here depends
                    // on genreType instead of always being true.
                    mPresenter!!.getCategoryList(getPageIndex(), genreType == 0)
                } else {
                    setPendingLogin(false)
                }
            }
        }
    }

    override fun initData() {
        val bundle = arguments
        if (bundle != null) {
            genreType = bundle.getInt("type")
        } else {
            genreType = 0
        }
        mBinding.refreshLayout.setEnableLoadMore(false)
        mPresenter!!.getCategoryList(getPageIndex(), true)
    }

    override fun getTrackProperties(): JSONObject {
        return SensorsConfig.getProperties("genres")
    }

    override fun getScreenUrl(): String {
        return "genres"
    }


    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Tablets get one column and, from createItemDecoration, no spacing decoration; phones get
        // two columns.
        return if (DeviceType.isTablet) GridLayoutManager(context, 1) else GridLayoutManager(context, 2)
    }

    protected override fun isAutoLoad(): Boolean {
        return true
    }

    override fun isPullToRefreshEnabled(): Boolean {
        return !isSubTab
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        if (DeviceType.isTablet) {
            return null
        }
        // The first argument matches the two-column phone grid from createLayoutManager.
        return GridSpacingItemDecoration(
            2,
            ConvertUtils.dp2px(26f),
            ConvertUtils.dp2px(18f),
            true
        )
    }

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun setListData(list: List<CategoryItem>) {
        // Page 1 goes through setList, and later pages are appended.
        if (getPageIndex() == 1){
            adapter?.setList(list)
        }else{
            adapter?.addData(list)
        }
    }

    override fun onPageShow() {
        super.onPageShow()
        MessageManager.getInstance().show(
            getString(R.string.generes),
            BookGenresFragment::class.java.simpleName
        )
        SensorsConfig.trackScreen(screenUrl)
        // Posted 200 ms after the page is shown. track stays null until setupViews, and the safe
        // call skips the refresh in that case.
        mBinding.recyclerView.postDelayed(
            { track?.refreshVisibleItems() },
            200
        )
        TrackManager.getInstance().trackPage("genres", "genres")
    }

    override fun onLoadError(e: ApiException?) {
        // Offline, the empty view is forced visible with the no-network state. Otherwise only its
        // state changes, and its visibility is left as it is.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            mBinding.emptyView.visibility = View.VISIBLE
            mBinding.emptyView.showState(R.string.no_network_now, R.drawable.no_network_image)
        } else {
            mBinding.emptyView.showState(R.string.network_bad, R.drawable.ic_empty)
        }
    }

    protected override fun setupViews() {
        super.setupViews()
        // Tablets open the list by tag_category_id and name, phones by book_category_id and
        // book_category. The click event always reports book_category.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val categoryItem = adapter.data[position] as CategoryItem
            if (DeviceType.isTablet) {
                CategoryBookListActivity.start(
                    mContext,
                    categoryItem.tag_category_id,
                    categoryItem.name
                )
            } else {
                CategoryBookListActivity.start(
                    mContext,
                    categoryItem.book_category_id,
                    categoryItem.book_category
                )
            }

            SensorsConfig.trackGenreClick(categoryItem.book_category, position)

        }

        track = RecyclerViewTrack(mBinding.recyclerView)
        // Attaches to the hosting activity's lifecycle rather than the fragment's, which needs
        // mContext to be a FragmentActivity or the cast throws.
        track!!.attach((mContext as FragmentActivity).lifecycle, object : RecyclerViewTrack.OnItemVisibilityListener{
            override fun onItemViewVisible(position: Int) {
                Logger.d("onItemViewVisible==>$position")
            }

            override fun onItemViewInvisible(position: Int, showTime: Long) {
                Logger.d("onItemViewInvisible==>$position,showTime==>$showTime")
                // The bounds check skips positions that no longer exist in the current data. Only
                // exposures with showTime above 2000 are reported.
                if (getDataList().isNotEmpty() && getDataList().size > position) {
                    if (showTime > 2000)
                        SensorsConfig.trackItemInvisible(position, getDataList()[position].book_category)
                }
            }
        })


        mBinding.emptyView.setOnClickListener { v ->
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                // Without a token, the login is marked pending and shown. A successful login then
                // reloads the list through onEvent.
                if (TextUtils.isEmpty(UserUtils.getToken())) {
                    setPendingLogin(true)
                    LoginManager.getInstance().showLogin()
                } else {
                    mBinding.emptyView.visibility = View.GONE
                    mPresenter!!.getCategoryList(getPageIndex(), true)
                }
            } else {
                showToast(getString(R.string.prompt_pull_to_refresh_error))
            }
        }
    }

    protected override fun adjustTopSpacing() {
        super.adjustTopSpacing()
        val mArguments = arguments
        // Runs before the status bar height is chosen, and also decides whether pull-to-refresh is
        // enabled.
        isSubTab = mArguments != null && mArguments.getBoolean("isSubTab", false)

        if (isSubTab) {
            mBinding.statusBarView.layoutParams!!.height = 0
        } else {
            mBinding.statusBarView.layoutParams!!.height = ScreenUtils.getStatusBarHeight(mContext)
        }
    }

    override fun isLoadOnce(): Boolean {
        // Comes from a boolean resource, so it can differ between resource configurations.
        return resources.getBoolean(R.bool.getIsLoadOnce)
    }

    public override fun createAdapter(): BookCategoryAdapter {
        // Kept in the field so setListData and setupViews can reach the same instance that the
        // base class receives.
        adapter= BookCategoryAdapter()
        return adapter as BookCategoryAdapter
    }
}
