/*
 * A full-screen translucent dialog that shows the preference tag bean passed in its arguments
 * under "result" and reports the tags the user confirms back to the dialog's callback, tagged with
 * CHOSEN_TAGS.
 */
package com.pelvavo.fiction.view.fragment

import com.fiction.baselibrary.base.fragment.BaseDialogFragment
import com.fiction.baselibrary.request.EmptyPresenter
import com.github.bean.model.PreferenceTagBean
import com.pelvavo.fiction.R
import com.pelvavo.fiction.databinding.FragmentPreferenceTagBinding
import com.novel.ui.widget.PreferenceSettingView

class PreferenceSettingFragment : BaseDialogFragment<FragmentPreferenceTagBinding, EmptyPresenter>() {
    override fun getLayoutRes(): Int = R.layout.fragment_preference_tag

    override fun getThemeResId(): Int = R.style.FullScreenTranslucentDialogStyle

    override fun initView() {
    }

    override fun initData() {
        arguments?.let {
            // If the arguments hold no bean under "result", tag is null and that null is still
            // handed to the view.
            val tag = it.getParcelable<PreferenceTagBean>("result")
            mViewDataBinding.preferenceSettingView.setPreferenceTag(tag)
        }
    }

    override fun initListener() {
        mViewDataBinding.btnClose.setOnClickListener {
            dismiss()
        }
        mViewDataBinding.preferenceSettingView.setConfirmClickListener(object : PreferenceSettingView.ConfirmClickListener {
            override fun onConfirmClick(tags: List<PreferenceTagBean.TagBean>) {
                // The callback is optional: when mCallback is null the confirmed tags are dropped
                // and the dialog stays open.
                mCallback?.onResult(CHOSEN_TAGS, tags)
            }
        })
    }

    companion object {
        /** The result code reported to the dialog's callback for the chosen tags. */
        const val CHOSEN_TAGS = 256
    }
}
