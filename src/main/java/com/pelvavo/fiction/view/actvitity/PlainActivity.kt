package com.pelvavo.fiction.view.actvitity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/** A screen that shows only the extras it was started with, one "key: value" a line. */
open class PlainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        setContentView(TextView(this).apply {
            text = extras?.keySet()?.sorted()?.joinToString("\n") { "$it: ${extras.get(it)}" }.orEmpty()
        })
    }
}

class LoginActivity : PlainActivity()

class EmailLoginActivity : PlainActivity()

class SearchActivity : PlainActivity()

class BookDetailActivity : PlainActivity()

