/*
 * Hosts one fragment in a fixed container. Subclasses only say which fragment to create, and the
 * base activity adds it when the activity is first created.
 */
package com.pelvavo.fiction.view.actvitity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelvavo.fiction.R
import com.pelvavo.fiction.bookstore.BookGenresFragment
import com.pelvavo.fiction.bookstore.BookStoreTopListFragment

/** A screen that shows one fragment. */
abstract class FragmentHostActivity : FragmentActivity() {
    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        // Only when there is no saved state: after recreation the fragment manager restores the
        // earlier fragment itself, and adding another would put a second copy in the container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fragment_container, createFragment()).commit()
    }
}

/** The genres. */
class CategoryGridActivity : FragmentHostActivity() {
    override fun createFragment() = BookGenresFragment()

    companion object {
        @JvmStatic
        fun start(activity: Activity) = activity.startActivity(Intent(activity, CategoryGridActivity::class.java))
    }
}

/** The ranking of the book status it is given, 0 unless told. */
class RankingActivity : FragmentHostActivity() {
    override fun createFragment() = BookStoreTopListFragment.newInstance(intent.getIntExtra("bookStatus", 0))
}
