/*
 * Builds the book-store home screen and acts as the BookStoreView of its BookStorePresenter. It
 * asks for the store data and the dynamic modules, and the presenter answers through showData,
 * showError, the loading calls and the extra-module calls. showData fills the main list with a
 * BookStoreSubAdapter whose taps are tracked as banner clicks. Both extra-module replies share one
 * RowNColumn1RecyclerView, and two buttons open Discover and the user center.
 */
package com.pelvavo.fiction.view.actvitity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.util.setVisible
import com.github.bean.model.BookStore
import com.novel.ui.bookstore.RowNColumn1RecyclerView
import com.pelvavo.fiction.R
import com.pelvavo.fiction.bookstore.BookStoreSubAdapter
import com.pelvavo.pv.presenter.BookStorePresenter
import com.pelvavo.sensors.SensorsConfig
import com.pelvavo.ui.discover.DiscoverActivity
import com.pelvavo.ui.user.UserCenterActivity
import deeplink.DeepLinkManager
import o0.AppFlags
import view.BookStoreView

/** The home screen, the book store; once it exists the app is up, and each resume opens a pending deep link. */
class MainActivity : FragmentActivity(), BookStoreView {
    private val presenter = BookStorePresenter()
    /**
     * A getter, not a stored field: each use looks the view up again, so it works only after
     * setContentView.
     */
    private val extraBooks get() = findViewById<RowNColumn1RecyclerView>(R.id.rv_extra)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppFlags.enabled = true
        setContentView(R.layout.activity_main)
        // The layout manager is set once here, because showData only swaps the adapter.
        findViewById<RecyclerView>(R.id.rv_book_store).layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.btn_discover).setOnClickListener { startActivity(Intent(this, DiscoverActivity::class.java)) }
        findViewById<View>(R.id.btn_me).setOnClickListener { startActivity(Intent(this, UserCenterActivity::class.java)) }
        // The view is attached before either request so that the replies can reach it; detachView
        // in onDestroy removes it again.
        presenter.attachView(this)
        presenter.getBookStoreData(PAGE_CODE, true, false)
        presenter.getDynamicBookStoreData(PAGE_CODE)
    }

    override fun onResume() {
        super.onResume()
        DeepLinkManager.getInstance().openDeeplinkOnResume(this)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showData(list: List<BookStore>) {
        // Each call builds a fresh adapter over the whole list, and the earlier adapter is
        // dropped.
        findViewById<RecyclerView>(R.id.rv_book_store).adapter = BookStoreSubAdapter(list, this, 0).apply {
            setItemClickListener(object : BookStoreSubAdapter.OnItemClickListener {
                override fun onItemClick(item: BookStore.DataBean, view: View) =
                    SensorsConfig.trackClick(SensorsConfig.currentPage(), "banner", item.book_id.orEmpty(), item.link.orEmpty())
            })
        }
    }

    override fun showError(e: ApiException) {
        findViewById<TextView>(R.id.tv_error).apply {
            text = e.getErrorMessage()
            setVisible(true)
        }
    }

    override fun showLoading() = findViewById<View>(R.id.loading).setVisible(true)

    override fun hideLoading() = findViewById<View>(R.id.loading).setVisible(false)

    override fun showExtraModule(show: Boolean, name: String) {
        findViewById<TextView>(R.id.tv_extra_title).apply {
            text = name
            setVisible(show)
        }
        extraBooks.setVisible(show)
    }

    /**
     * Both kinds of module land in the same extraBooks view, so whichever reply comes last is what
     * it shows; moduleId is not used.
     */
    override fun showNewUpdateBooks(list: List<BookStore.DataBean>) = extraBooks.setData(list, null)

    override fun showRowNColumn1Books(list: List<BookStore.DataBean>, moduleId: Int?) = extraBooks.setData(list, null)

    /**
     * Left empty; this screen needs no extra step after the store data loads.
     */
    override fun onBookStoreDataLoaded(fromNet: Boolean) {}

    override fun onNetDataLoaded() {}

    companion object {
        const val PAGE_CODE = "bookstore"
    }
}
