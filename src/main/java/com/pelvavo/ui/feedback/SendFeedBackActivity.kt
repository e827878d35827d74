/*
 * Loads the problem types into radio buttons. On send, it collects the checked type, the two text
 * fields and the intent's extras and passes them to the presenter. problems, kept by showList, is
 * how send turns a button id back into a problem. Only fromType is set by start; the book and
 * chapter extras come from other callers.
 */
package com.pelvavo.ui.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.util.setVisible
import com.github.bean.app.ProblemBean
import com.pelvavo.fiction.R
import com.pelvavo.pv.presenter.SendFeedBackPresenter
import view.SendFeedBackView

/**
 * Feedback: the problem types to pick from, what happened and how to reach the user. Opened from a
 * book, it sends the book and chapter ("book_id", "chapter_id", "chapter_index") too.
 */
class SendFeedBackActivity : FragmentActivity(), SendFeedBackView {
    private val presenter = SendFeedBackPresenter()
    private var problems: List<ProblemBean> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TextView>(R.id.btn_send).setOnClickListener { send() }
        presenter.attachView(this)
        presenter.getFeedBackProblems()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun send() {
        // No choice gives -1, so index -2 and an empty problem id; button id 1 maps to
        // problems[0].
        val checked = findViewById<RadioGroup>(R.id.group_problems).checkedRadioButtonId
        // Missing extras arrive as null, or as 0 for fromType and chapter_index.
        presenter.sendFeedBack(
            problems.getOrNull(checked - 1)?.id.orEmpty(),
            findViewById<EditText>(R.id.et_content).text.toString(),
            findViewById<EditText>(R.id.et_contacts).text.toString(),
            intent.getIntExtra("fromType", 0),
            intent.getStringExtra("book_id"),
            intent.getStringExtra("chapter_id"),
            intent.getIntExtra("chapter_index", 0)
        )
    }

    override fun showList(t: List<ProblemBean>) {
        problems = t
        val group = findViewById<RadioGroup>(R.id.group_problems)
        group.removeAllViews()
        // Ids start at 1 so that send can subtract one to get the index.
        t.forEachIndexed { i, problem -> group.addView(RadioButton(this).apply { id = i + 1; text = problem.title }) }
    }

    /**
     * Only reveals the sent notice; the form keeps its text.
     */
    override fun onSendSuccess() = findViewById<TextView>(R.id.tv_sent).setVisible(true)

    companion object {
        @JvmStatic
        fun start(activity: Activity, fromType: Int) =
            activity.startActivity(Intent(activity, SendFeedBackActivity::class.java).putExtra("fromType", fromType))
    }
}
