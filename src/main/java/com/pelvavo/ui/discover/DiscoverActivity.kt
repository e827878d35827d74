/*
 * Attaches the presenter, requests the picks and the languages at once, and fills two plain lists
 * from the results through fill. A failed pick request shows its message and leaves any rows
 * already shown; a later success hides the message again.
 */
package com.pelvavo.ui.discover

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.util.setVisible
import com.github.bean.app.LanguageItemBean
import com.github.bean.model.SolutionBean
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.DiscoverPresenter
import link.LinkOpener
import view.DiscoverView

/** Discover: the page's picks, each opening its link, and the languages books come in. */
class DiscoverActivity : FragmentActivity(), DiscoverView {
    private val presenter = DiscoverPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover)
        // Attached before the two requests so their answers have a view to reach.
        presenter.attachView(this)
        presenter.getPageSolutions(true)
        presenter.getLanguageList()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Rebuilds the list from scratch. Each row reports its own index, which callers map back to
     * their own list. The padding is in pixels, and the default click does nothing.
     */
    private fun fill(listId: Int, texts: List<String?>, onClick: (Int) -> Unit = {}) {
        val list = findViewById<LinearLayout>(listId)
        list.removeAllViews()
        texts.forEachIndexed { i, text -> list.addView(TextView(this).apply { this.text = text; setPadding(0, 16, 0, 16); setOnClickListener { onClick(i) } }) }
    }

    override fun onSolutions(list: List<SolutionBean?>) {
        findViewById<TextView>(R.id.tv_error).setVisible(false)
        // Row i opens list[i]'s uri; a null item gives a blank row and a null link.
        fill(R.id.list_solutions, list.map { it?.title }) { LinkOpener.openLink(this, list[it]?.uri) }
    }

    override fun onSolutionsFail(e: ApiException?) {
        findViewById<TextView>(R.id.tv_error).apply {
            text = e?.getErrorMessage()
            setVisible(true)
        }
    }

    override fun onLanguageList(list: List<LanguageItemBean?>) = fill(R.id.list_languages, list.map { it?.name })
}
