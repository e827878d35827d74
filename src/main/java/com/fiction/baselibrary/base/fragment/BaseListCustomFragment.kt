/*
 * A paged list fragment. onCreateView builds the presenter from the second type argument, attaches
 * the fragment as its view and binds the common list layout. onViewCreated runs initArguments,
 * initInject, sets the adapter, wires refresh and load-more, and loads the current page. Each load
 * calls the presenter's loadPage with currentPage and the fragment's arguments.
 */
package com.fiction.baselibrary.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fiction.baselibrary.base.BasePresenter
import com.jess.baselibrary.databinding.CommonListLayoutBinding
import com.pelvavo.fiction.R
import java.lang.reflect.ParameterizedType

/**
 * A list page: it creates its presenter P, is its view, and asks it for page after page of items
 * of type T; pulling down starts again from page 1.
 */
abstract class BaseListCustomFragment<T, P : BaseListCustomFragment.PagePresenter?> : Fragment() {

    /** A presenter that loads one page of a list for the fragment's arguments. */
    interface PagePresenter {
        fun loadPage(page: Int, arguments: Bundle?)
    }

    protected var presenter: P? = null
    protected var binding: Any? = null
    private var currentPage = 1

    abstract fun createAdapter(): RecyclerView.Adapter<*>

    abstract fun initArguments()

    abstract fun initInject()

    open fun initListener() {
        // Refresh resets to page 1, and load more advances the page first, so after page 1 the
        // next request is page 2. Both close their indicator as soon as the request is started,
        // not when it answers.
        val list = binding as CommonListLayoutBinding
        list.refreshLayout.setOnRefreshListener {
            currentPage = 1
            load()
            it.finishRefresh()
        }
        list.refreshLayout.setOnLoadMoreListener {
            currentPage++
            load()
            it.finishLoadMore()
        }
    }

    fun getCurrentPage() = currentPage

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // P is read from the direct superclass and built with its no-arg constructor. It must also
        // be a BasePresenter, or the cast on the next line fails.
        val presenterType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>
        presenter = presenterType.getDeclaredConstructor().newInstance() as P
        (presenter as BasePresenter<Any>).attachView(this)
        val view = inflater.inflate(R.layout.common_list_layout, container, false)
        val list = CommonListLayoutBinding.bind(view)
        list.recyclerView.layoutManager = LinearLayoutManager(context)
        binding = list
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        initInject()
        (binding as CommonListLayoutBinding).recyclerView.adapter = createAdapter()
        initListener()
        load()
    }

    override fun onDestroyView() {
        (presenter as BasePresenter<*>?)?.detachView()
        super.onDestroyView()
    }

    private fun load() = presenter?.loadPage(currentPage, arguments)
}
