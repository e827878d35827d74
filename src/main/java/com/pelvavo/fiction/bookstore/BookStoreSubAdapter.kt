/*
 * Renders the module rows of the book store by mapping each item type to a layout in init and to a
 * bind method in convert. Most bind methods first hide their container when the module is missing,
 * has no entries or has fewer than module_min_show_number entries. They then fill a title, a
 * nested list or pager, and a view-all button that usually goes through the item's uri or else to
 * a fixed screen. The banner and scaled pager may trim their entries to dynamic_books_num. Rows
 * bound at position 0 in list mode 0 report book exposure on a background thread, and each banner
 * view keeps one activity lifecycle observer.
 */
package com.pelvavo.fiction.bookstore

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fiction.baselibrary.util.ThreadUtils
import com.fiction.baselibrary.util.setVisible
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.bean.model.BookStore
import com.pelvavo.adapter.ScaleViewPagerAdapter2
import com.pelvavo.fiction.R
import com.pelvavo.fiction.view.actvitity.CategoryGridActivity
import com.pelvavo.fiction.view.actvitity.RankingActivity
import com.pelvavo.fiction.view.adapter.BookStoreRankingTabAdapter
import com.pelvavo.sensors.SensorsConfig
import com.pelvavo.ui.main.bookstore.ViewAllActivity
import com.novel.ui.bookstore.OneLineSmallRecyclerView
import com.novel.ui.bookstore.OneLineViewNumRecyclerView
import com.novel.ui.bookstore.RowNColumn1RecyclerView
import com.novel.ui.bookstore.ThreeLineRecyclerView
import com.novel.ui.bookstore.ZoomOutPageTransformer
import com.novel.ui.widget.BannerView
import com.fiction.baselibrary.util.CollectionUtils
import link.LinkOpener
import logging.Logger
import router.Router
import com.fiction.baselibrary.util.AppUtils

/**
 * Adapter for the module sections of the book store page, one item type per module template.
 */
class BookStoreSubAdapter(
    data: List<BookStore>,
    private val mActivity: FragmentActivity,
    private val listMode: Int
) :
    BaseMultiItemQuickAdapter<BookStore, BaseViewHolder>(data.toMutableList()) {

    /**
     * Only banner clicks call this listener, after the link has opened. It stays null until
     * setItemClickListener is called, and links still open without it.
     */
    private var itemClickListener: OnItemClickListener? = null
    private var autoRefresh = false
    private var pageListener: OnPageListener? = null

    /**
     * Picks the bind method from the holder's item type. The numbered one-line types differ only
     * in the count they pass on. A type with no branch here binds nothing.
     */
    override fun convert(helper: BaseViewHolder, item: BookStore) {
        when (helper.itemViewType) {
            LAYOUT_BANNER -> {
                bindBannerModule(helper, item)
            }

            LAYOUT_ONE_SMALL -> {
                bindOneLineSmallModule(helper, item)
            }

            LAYOUT_THREE_LINE -> {
                // The three-line module always uses three rows.
                bindThreeLineModule(helper, item, 3)
            }

            LAYOUT_ONE_LINE_NUM -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM)
            }

            LAYOUT_ONE_LINE_NUM_12 -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM_12)
            }

            LAYOUT_ONE_LINE_NUM_7 -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM_7)
            }

            LAYOUT_ONE_LINE_NUM_81 -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM_81)
            }

            LAYOUT_ONE_LINE_NUM_18 -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM_18)
            }

            LAYOUT_ONE_LINE_NUM_20 -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM_20)
            }

            LAYOUT_ONE_LINE_NUM_22 -> {
                bindOneLineNumModule(helper, item, LAYOUT_ONE_LINE_NUM_22)
            }

            LAYOUT_SCALE -> {
                bindScaleTransformTemplate(helper, item)
            }

            LAYOUT_RANKING -> {
                bindRankingModule(helper, item)
            }

            LAYOUT_ROWN_COLUMN -> {
                bindRowNColumnModule(helper, item)
            }
        }
    }

    /**
     * Shows up to dynamic_books_num banner images, loads each image by index into its banner slot,
     * and wires clicks to that entry's link.
     */
    private fun bindBannerModule(holder: BaseViewHolder, item: BookStore?) {
        val bannerView = holder.getView<BannerView>(R.id.banner)
        // The banner is hidden unless the module exists and has at least module_min_show_number
        // entries. For example, a minimum of 3 with only 2 entries hides it.
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null
            || item.module.module_min_show_number > item.moduleData.size
        ) {
            bannerView.setVisible(false)
            return
        }
        bannerView.setVisible(true)
        //动态排序 裁剪数据集
        val bannerData: List<BookStore.DataBean> =
            if (item.module.is_dynamic_data == 1 && item.module.dynamic_books_num > 0 && item.moduleData.size > item.module.dynamic_books_num) {
                item.moduleData.subList(0, item.module.dynamic_books_num)
            } else {
                item.module_data
            }

        val bannerImages = arrayListOf<String>()
        bannerData.indices.forEach {
            bannerImages.add(bannerData[it].img)
        }
        // The count comes from the trimmed list, so click positions index bannerData directly.
        bannerView.setCount(bannerImages.size)
        bannerView.setOnBannerClickListener(object : BannerView.BannerClickListener {
            override fun onBannerSelected(pos: Int) {

            }

            override fun onBannerClick(pos: Int) {
                // The link opens first, then the listener receives the same trimmed entry.
                LinkOpener.openLink(mActivity, bannerData[pos].link)
                itemClickListener?.apply {
                    onItemClick(bannerData[pos], holder.getView(R.id.banner))
                }
            }
        })

        // Each target carries its slot index, so images that finish out of order still land in the
        // right slot. Loading through the application context ties the requests to the application
        // rather than to the activity. The target size is dp(320) by dp(180), from 200 times 1.6
        // and 200 times 0.9.
        bannerImages.indices.forEach { idx ->
            Glide.with(AppUtils.app())
                .asBitmap()
                .load(bannerImages[idx])
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.default_cover).error(R.drawable.default_cover))
                .dontAnimate()
                .into(BannerBitmapTarget(bannerView, idx, AppUtils.dp(200f * 1.6f), AppUtils.dp(200f * 0.9f)))
        }

        // Pauses the banner while the activity is stopped and resumes it on start. Events are
        // matched by name. The banner view keeps its one observer, so a rebind replaces it.
        (bannerView.getTag(R.id.banner) as? GenericLifecycleObserver)?.let { mActivity.lifecycle.removeObserver(it) }
        val observer = GenericLifecycleObserver { _, event ->
            if (event.name == Lifecycle.Event.ON_START.name) {
                bannerView.setStop(false)
            } else if (event.name == Lifecycle.Event.ON_STOP.name) {
                bannerView.setStop(true)
            }
        }
        // The tag is how the next bind of this banner view finds this observer and removes it.
        bannerView.setTag(R.id.banner, observer)
        mActivity.lifecycle.addObserver(observer)
    }

    /**
     * Binds a titled one-line list. Without an item uri, the view-all button opens the category
     * grid, and only that branch records the click.
     */
    private fun bindOneLineSmallModule(holder: BaseViewHolder, item: BookStore?) {
        val containerView = holder.getView<ViewGroup>(R.id.container_one_line_small)
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null
            || item.module.module_min_show_number > item.moduleData.size
        ) {
            containerView.setVisible(false)
            return
        }
        containerView.setVisible(true)
        val tvTitle = containerView.findViewById<TextView>(R.id.tv_title_small)
        val viewAll = containerView.findViewById<TextView>(R.id.view_all_small)
        val rvBook = containerView.findViewById<OneLineSmallRecyclerView>(R.id.rv_one_line_small)

        tvTitle.text = item.module.name
        rvBook.setData(item.moduleData, item.module)
        viewAll.setOnClickListener {
            // A non-null, non-empty uri is opened through the router and takes priority over the
            // category grid.
            if (item.uri != null && item.uri.isNotEmpty()) {
                Router.openUri(context, Router.buildUri(item.uri))
                // The open/close animation applies to whichever screen was just started.
                mActivity.overridePendingTransition(R.anim.open, R.anim.close)
            } else {
                CategoryGridActivity.start(mActivity)
                mActivity.overridePendingTransition(
                    R.anim.open,
                    R.anim.close
                )
                SensorsConfig.trackClick(SensorsConfig.currentPage(), "view_all", "12", "")
            }
        }
        reportExposureIfFirst(holder.adapterPosition, item)
    }

    /**
     * Binds a titled list laid out in the given number of rows. Its view-all button opens
     * ViewAllActivity regardless of the item's uri.
     */
    private fun bindThreeLineModule(holder: BaseViewHolder, item: BookStore?, rows: Int) {
        val container = holder.getView<ViewGroup>(R.id.container_three_line)
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null
            || item.module.module_min_show_number > item.moduleData.size
        ) {
            container.setVisible(false)
            return
        }
        container.setVisible(true)
        val tvTitle = container.findViewById<TextView>(R.id.tv_title_three)
        val viewAll = container.findViewById<TextView>(R.id.view_all_three)
        val rvThreeLine = container.findViewById<ThreeLineRecyclerView>(R.id.rv_three_line)
        // rows only sets the layout here; the numbered types also pass their count to setData.
        rvThreeLine.setLayout(rvThreeLine.context, rows)

        tvTitle.text = item.module.name
        // The third argument is empty here; the ranking module passes a category name in the same
        // place.
        rvThreeLine.setData(item.moduleData, item.module, "")
        viewAll.setOnClickListener {
            if (item.module != null) {
                ViewAllActivity.start(mActivity, item, item.module.name, item.module.module_id.toString(), SensorsConfig.currentPage())
                SensorsConfig.trackClick(SensorsConfig.currentPage(), "view_all", "12", "")
            }
        }
        // This binder passes absoluteAdapterPosition, while the others pass adapterPosition. A
        // holder with no position never equals 0, so it reports nothing.
        reportExposureIfFirst(holder.absoluteAdapterPosition, item)
    }

    /**
     * Exposure is reported only when listMode is 0 and the row sits at position 0. The tracking
     * calls run on a background executor, off the main thread.
     */
    private fun reportExposureIfFirst(position: Int?, item: BookStore?) {
        if (listMode == 0) {
            position?.let { pos ->
                item?.let { book ->
                    // 在第0位曝光
                    if (pos == 0) {
                        ThreadUtils.get().background().execute {
                            reportExposure(book)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every numbered one-line type comes through here. They share one layout and differ only in
     * count.
     */
    private fun bindOneLineNumModule(holder: BaseViewHolder, item: BookStore?, count: Int) {
        val container = holder.getView<ViewGroup>(R.id.container_one_line_num)
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null
            || item.module.module_min_show_number > item.moduleData.size
        ) {
            container.setVisible(false)
            return
        }
        container.setVisible(true)
        val tvTitle = container.findViewById<TextView>(R.id.tv_title_one_num)
        val viewAll = container.findViewById<TextView>(R.id.view_all_one_num)
        val rvOneLine = container.findViewById<OneLineViewNumRecyclerView>(R.id.rv_one_line)
        // count is both the init argument and the setData count. It is 5, 7, 12, 18, 20, 22 or 81,
        // depending on the item type.
        rvOneLine.init(rvOneLine.context, count)

        tvTitle.text = item.module.name
        rvOneLine.setData(item.moduleData, count, item.module)
        // The uri is used when present; otherwise ViewAllActivity opens with the module name and
        // id.
        viewAll.setOnClickListener {
            if (item.module != null) {
                if (item.uri != null && item.uri.isNotEmpty()) {
                    Router.openUri(context, Router.buildUri(item.uri))
                    mActivity.overridePendingTransition(R.anim.open, R.anim.close)
                } else {
                    ViewAllActivity.start(mActivity, item, item.module.name, item.module.module_id.toString(), SensorsConfig.currentPage())
                    SensorsConfig.trackClick(SensorsConfig.currentPage(), "view_all", "12", "")
                }
            }
        }
        reportExposureIfFirst(holder.adapterPosition, item)
    }

    /**
     * Binds the scaled pager with one page per kept entry. The title and intro below it follow the
     * selected page.
     */
    private fun bindScaleTransformTemplate(holder: BaseViewHolder, item: BookStore?) {
        val container = holder.getView<ViewGroup>(R.id.container_last_read_book)
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null
            || item.module.module_min_show_number > item.moduleData.size
        ) {
            container.setVisible(false)
            return
        }
        container.setVisible(true)
        val tvTitle = container.findViewById<TextView>(R.id.tv_title)
        val viewAll = container.findViewById<TextView>(R.id.view_all)
        val viewPager = container.findViewById<ViewPager>(R.id.view_pager)
        val tvBookTitle = container.findViewById<TextView>(R.id.tv_last_title)
        val tvIntro = container.findViewById<TextView>(R.id.tv_last_intro)

        tvTitle.text = item.module.name
        // The text starts from the first entry, which exists because empty lists were hidden
        // above.
        tvBookTitle.text = item.moduleData[0].title
        tvIntro.text = item.moduleData[0].intro
        viewAll.setOnClickListener {
            if (item.module != null) {
                ViewAllActivity.start(mActivity, item, item.module.name, item.module.module_id.toString(), SensorsConfig.currentPage())
                SensorsConfig.trackClick(SensorsConfig.currentPage(), "view_all", "12", "")
            }
        }
        // Keeps two pages alive on each side of the current page, so neighbours stay drawn while
        // the zoom transform scales them.
        viewPager.offscreenPageLimit = 2
        viewPager.setPageTransformer(true, ZoomOutPageTransformer())
        // This is the same trimming as the banner. pages is always a prefix of moduleData, so a
        // page position indexes the same entry in both lists.
        val pages = if (item.module.is_dynamic_data == 1 && item.module.dynamic_books_num > 0 && item.moduleData.size > item.module.dynamic_books_num) {
            item.moduleData.subList(0, item.module.dynamic_books_num)
        } else {
            item.moduleData
        }
        viewPager.adapter = ScaleViewPagerAdapter2(holder.itemView.context, pages)
        // A rebind replaces the listener of the item bound before.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The size check skips positions past the end of moduleData.
                if (item.moduleData.size > position) {
                    tvBookTitle.text = item.module_data[position].title
                    tvIntro.text = item.module_data[position].intro
                }
            }
        })
    }

    /**
     * Binds ranking tabs over the module's entries, where each entry carries its own book_list and
     * category_name. The book list shows the first tab's books and switches when a tab is clicked.
     * Unlike most binders, there is no minimum-count check and no exposure report.
     */
    private fun bindRankingModule(holder: BaseViewHolder, item: BookStore?) {
        val container = holder.getView<ViewGroup>(R.id.container_ranking)
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null) {
            container.setVisible(false)
            return
        }
        container.setVisible(true)

        val tvTitle = container.findViewById<TextView>(R.id.tv_title)
        val viewAll = container.findViewById<TextView>(R.id.view_all)
        val rvTabs = container.findViewById<RecyclerView>(R.id.rv_ranking)
        val rvThreeLine = container.findViewById<ThreeLineRecyclerView>(R.id.rv_ranking_books)
        rvThreeLine.setLayout(container.context, 3)
        // tab
        rvTabs.layoutManager = LinearLayoutManager(container.context, RecyclerView.HORIZONTAL, false)
        val tabAdapter = BookStoreRankingTabAdapter(R.layout.item_ranking_tab, container.context, item.module_data)
        rvTabs.adapter = tabAdapter
        // The first tab's books are set only when it has some; otherwise setData is not called
        // during this bind.
        if (!item.module_data.isNullOrEmpty() && !item.module_data[0].book_list.isNullOrEmpty()) {
            rvThreeLine.setData(item.module_data[0].book_list, item.module, item.module_data[0].category_name)
        }
        tabAdapter.setOnTabClickListener {
            // The tab index goes straight to updateRankingBooks, which ignores indexes past the
            // end.
            updateRankingBooks(item, rvThreeLine, it)
        }

        tvTitle.text = item.module.name
        viewAll.setOnClickListener {
            if (item.module != null) {
                if (item.uri != null && item.uri.isNotEmpty()) {
                    Router.openUri(context, Router.buildUri(item.uri))
                    mActivity.overridePendingTransition(R.anim.open, R.anim.close)
                } else {
                    // With no uri, view-all opens the full ranking screen.
                    val intent = Intent(mActivity, RankingActivity::class.java)
                    mActivity.startActivity(intent)
                    mActivity.overridePendingTransition(R.anim.open, R.anim.close)
                    SensorsConfig.trackClick(SensorsConfig.currentPage(), "view_all", "12", "")
                }
            } else {
                Logger.warn("Click [" + viewAll.id + "] no response, item.module is null.")
            }
        }
    }

    /**
     * Binds the row-and-column list of module entries, using the same view-all routing as the
     * numbered one-line lists.
     */
    private fun bindRowNColumnModule(holder: BaseViewHolder, item: BookStore?) {
        val container = holder.getView<ViewGroup>(R.id.container_ranking)
        if (item == null || CollectionUtils.isEmpty(item.moduleData) || item.module == null
            || item.module.module_min_show_number > item.moduleData.size
        ) {
            container.setVisible(false)
            return
        }
        container.setVisible(true)
        val tvTitle = container.findViewById<TextView>(R.id.tv_title)
        val viewAll = container.findViewById<TextView>(R.id.view_all)
        val rvRowNColumn = container.findViewById<RowNColumn1RecyclerView>(R.id.rv_rown_column)
        // Nested scrolling is turned off so the inner list does not take part in the outer store
        // list's nested scrolling.
        rvRowNColumn.isNestedScrollingEnabled = false
        rvRowNColumn.init(rvRowNColumn.context)

        tvTitle.text = item.module.name
        rvRowNColumn.setData(item.moduleData, item.module)
        viewAll.setOnClickListener {
            if (item.module != null) {
                if (item.uri != null && item.uri.isNotEmpty()) {
                    Router.openUri(context, Router.buildUri(item.uri))
                    mActivity.overridePendingTransition(R.anim.open, R.anim.close)
                } else {
                    ViewAllActivity.start(mActivity, item, item.module.name, item.module.module_id.toString(), SensorsConfig.currentPage())
                    SensorsConfig.trackClick(SensorsConfig.currentPage(), "view_all", "12", "")
                }
            }
        }
        reportExposureIfFirst(holder.adapterPosition, item)
    }

    /**
     * Switches the ranking list to the tab at index, passing that tab's category name, and does
     * nothing for an index past the end. item must not be null; bindRankingModule checks this
     * before wiring the tab listener.
     */
    private fun updateRankingBooks(item: BookStore?, rvThreeLine: ThreeLineRecyclerView, index: Int) {
        if (!item!!.module_data.isNullOrEmpty() && item.module_data.size > index) {
            rvThreeLine.setData(item.module_data[index].book_list, item.module, item.module_data[index].category_name)
        }
    }

    companion object {
        /**
         * These are item type ids. Each one needs a matching addItemType call in init and a branch
         * in convert to be shown.
         */
        private const val LAYOUT_BANNER = 1
        private const val LAYOUT_ONE_SMALL = 4
        private const val LAYOUT_ONE_LINE_NUM = 5
        private const val LAYOUT_ONE_LINE_NUM_7 = 7
        private const val LAYOUT_ONE_LINE_NUM_12 = 12
        private const val LAYOUT_THREE_LINE = 15
        private const val LAYOUT_ONE_LINE_NUM_18 = 18
        private const val LAYOUT_ONE_LINE_NUM_20 = 20
        private const val LAYOUT_ROWN_COLUMN = 21
        private const val LAYOUT_ONE_LINE_NUM_22 = 22
        private const val LAYOUT_SCALE = 23
        private const val LAYOUT_RANKING = 24
        private const val LAYOUT_ONE_LINE_NUM_81 = 81

        /**
         * Reports at most four books: the first four when there are four or more, otherwise just
         * the first. So 3 entries report 1 book, and 6 entries report 4.
         */
        private fun reportExposure(item: BookStore) {
            val books: List<BookStore.DataBean> = if (item.moduleData.size >= 4) {
                item.moduleData.subList(0, 4)
            } else if (item.moduleData.size >= 1) {
                item.moduleData.subList(0, 1)
            } else {
                item.moduleData
            }
            books.forEach {
                // Each event carries the module name and id plus the book's id and title.
                SensorsConfig.trackBookExposure(item.module.name, item.module.module_id.toString(), it.com_book_id, it.title)
            }
        }
    }

    fun setAutoRefresh(isOpen: Boolean) {
        autoRefresh = isOpen
    }

    /**
     * Called with the clicked banner entry and the banner view.
     */
    interface OnItemClickListener {
        fun onItemClick(item: BookStore.DataBean, view: View)
    }

    interface OnPageListener {
    }

    /**
     * Replaces any earlier listener; only banner clicks use it.
     */
    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setPageListener(listener: OnPageListener) {
        pageListener = listener
    }

    /**
     * Registers the layout for each type. All seven numbered one-line types inflate
     * item_bookstore_one_line_num, which is why they share a single bind method.
     */
    init {
        addItemType(LAYOUT_THREE_LINE, R.layout.item_bookstore_three_line)
        addItemType(LAYOUT_ONE_SMALL, R.layout.item_bookstore_one_small)
        addItemType(LAYOUT_BANNER, R.layout.item_bookstore_banner)
        addItemType(LAYOUT_ONE_LINE_NUM, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ONE_LINE_NUM_12, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ONE_LINE_NUM_7, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ONE_LINE_NUM_81, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ONE_LINE_NUM_18, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ONE_LINE_NUM_20, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ONE_LINE_NUM_22, R.layout.item_bookstore_one_line_num)
        addItemType(LAYOUT_ROWN_COLUMN, R.layout.item_bookstore_rown_column)
        addItemType(LAYOUT_RANKING, R.layout.item_bookstore_ranking)
        addItemType(LAYOUT_SCALE, R.layout.item_bookstore_scale)
    }
}
