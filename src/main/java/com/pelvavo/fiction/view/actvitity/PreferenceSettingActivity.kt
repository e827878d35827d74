/*
 * The bean reaches showData either straight from the extra or from the presenter's reply. showData
 * builds the fragment, gives it the activity's own extras plus the bean as its arguments, and ends
 * the activity once the fragment reports chosen tags or is destroyed.
 */
package com.pelvavo.fiction.view.actvitity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.fiction.baselibrary.base.DataView
import com.github.bean.model.PreferenceTagBean
import com.pelvavo.fiction.view.fragment.PreferenceSettingFragment
import com.pelvavo.pv.presenter.PreferenceTagPresenter

/**
 * Shows the preference-tag dialog for the tag bean it is handed as "result", or else loads from the
 * API, sends the tags chosen to the API and returns them; closing the dialog closes the screen.
 */
class PreferenceSettingActivity : FragmentActivity(), DataView<PreferenceTagBean> {
    private val presenter = PreferenceTagPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the dialog fragment is restored by the fragment manager, so nothing is
        // requested or shown again.
        if (savedInstanceState != null) return
        presenter.attachView(this)
        if (intent.hasExtra("result")) showData(intent.getParcelableExtra("result")!!) else presenter.getPreferenceTags()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showData(t: PreferenceTagBean) {
        PreferenceSettingFragment().apply {
            // The activity's extras are passed on with the bean added under result, so the
            // fragment sees the same keys the activity was started with.
            arguments = (intent.extras ?: Bundle()).apply { putParcelable("result", t) }
            setCallback { viewId, data ->
                if (viewId == PreferenceSettingFragment.CHOSEN_TAGS) {
                    @Suppress("UNCHECKED_CAST")
                    val tags = data as List<PreferenceTagBean.TagBean>
                    presenter.savePreferenceTags(tags)
                    setResult(RESULT_OK, Intent().putParcelableArrayListExtra("tags", ArrayList(tags)))
                    finish()
                }
            }
            // The isChangingConfigurations check stops a rotation, which also destroys the
            // fragment, from closing the screen.
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && !isChangingConfigurations) finish()
            })
        }.showDialog(this, "preference")
    }
}
