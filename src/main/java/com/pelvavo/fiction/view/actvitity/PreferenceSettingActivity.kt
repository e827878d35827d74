package com.pelvavo.fiction.view.actvitity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.github.bean.model.PreferenceTagBean
import com.pelvavo.fiction.view.fragment.PreferenceSettingFragment

/** Shows the preference-tag dialog for the tag bean it is handed as "result", and returns the tags chosen. */
class PreferenceSettingActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        PreferenceSettingFragment().apply {
            arguments = intent.extras
            setCallback { viewId, data ->
                if (viewId == CHOSEN_TAGS) {
                    @Suppress("UNCHECKED_CAST")
                    setResult(RESULT_OK, Intent().putParcelableArrayListExtra("tags", ArrayList(data as List<PreferenceTagBean.TagBean>)))
                    finish()
                }
            }
        }.showDialog(this, "preference")
    }

    companion object {
        const val CHOSEN_TAGS = 256
    }
}
