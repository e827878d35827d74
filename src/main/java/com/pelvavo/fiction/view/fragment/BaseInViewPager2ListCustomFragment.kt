package com.pelvavo.fiction.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.base.IDataView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.setVisible
import com.jess.baselibrary.databinding.CommonListLayout2Binding
import com.pelvavo.fiction.R
import java.lang.reflect.ParameterizedType

/**
 * A page of a list, as a pager shows it: it creates its presenter P and is that presenter's view,
 * loads page by page (pull to refresh, load more), and shows items of type T through the adapter A.
 * Data comes to [setListData], errors to [onLoadError].
 */
abstract class BaseInViewPager2ListCustomFragment<P : BasePresenter<*>, T, A : RecyclerView.Adapter<*>, B : CommonListLayout2Binding> :
    Fragment(), IDataView<List<T>> {

    protected var mPresenter: P? = null
    protected lateinit var mBinding: B
    protected lateinit var mContext: Context
    private var pageIndex = 1
    private val dataList = mutableListOf<T>()
    private var loaded = false
    private var pendingLogin = false

    abstract fun initData()

    abstract fun createAdapter(): A

    abstract fun setListData(list: List<T>)

    abstract fun onLoadError(e: ApiException?)

    /** Whether the page loads as soon as its view exists, not first when it is shown. */
    protected open fun isAutoLoad() = false

    /** Whether the page loads once only, not each time it is shown. */
    open fun isLoadOnce() = true

    open fun isPullToRefreshEnabled() = true

    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(mContext)

    open fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    open fun getPageSize() = 20

    fun getPageIndex() = pageIndex

    fun getDataList(): List<T> = dataList

    /** Whether the page waits for a sign-in to load. */
    fun setPendingLogin(pending: Boolean) {
        pendingLogin = pending
    }

    fun showToast(message: String) = Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        mPresenter = (types[0] as Class<P>).getDeclaredConstructor().newInstance().also { (it as BasePresenter<Any>).attachView(this) }
        val view = inflater.inflate(R.layout.common_list_layout2, container, false)
        mBinding = (types[3] as Class<*>).getMethod("bind", View::class.java).invoke(null, view) as B
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusUtils.register(this)
        adjustTopSpacing()
        setupViews()
        if (isAutoLoad()) load()
    }

    override fun onResume() {
        super.onResume()
        onPageShow()
    }

    override fun onDestroyView() {
        EventBusUtils.unregister(this)
        mPresenter?.detachView()
        super.onDestroyView()
    }

    protected open fun adjustTopSpacing() {}

    protected open fun setupViews() {
        mBinding.recyclerView.layoutManager = createLayoutManager()
        createItemDecoration()?.let { mBinding.recyclerView.addItemDecoration(it) }
        mBinding.recyclerView.adapter = createAdapter()
        mBinding.refreshLayout.setEnableRefresh(isPullToRefreshEnabled())
        mBinding.refreshLayout.setOnRefreshListener {
            pageIndex = 1
            load()
            it.finishRefresh()
        }
        mBinding.refreshLayout.setOnLoadMoreListener {
            pageIndex++
            load()
            it.finishLoadMore()
        }
    }

    /** The page is now the one shown; it loads unless it loads once and has. */
    open fun onPageShow() {
        if (!loaded || !isLoadOnce()) load()
    }

    private fun load() {
        loaded = true
        initData()
    }

    override fun showData(t: List<T>) {
        if (pageIndex == 1) dataList.clear()
        dataList.addAll(t)
        pendingLogin = false
        mBinding.emptyView.setVisible(dataList.isEmpty())
        setListData(t)
    }

    override fun showError(e: ApiException?) = onLoadError(e)
}
