/*
 * A full-screen dialog with two actions. Close only dismisses it. The other-payment row first
 * reports its own id to the callback and then dismisses.
 */
package com.pelvavo.fiction.view.fragment

import android.os.Bundle
import com.fiction.baselibrary.base.fragment.BaseDialogFragment
import com.fiction.baselibrary.request.EmptyPresenter
import com.pelvavo.fiction.R
import com.pelvavo.fiction.databinding.FragmentRestoreTipBinding

/** After a payment did not go through: another way to pay (reported as no_select_ll), or close. */
class RestoreTipFragment : BaseDialogFragment<FragmentRestoreTipBinding, EmptyPresenter>() {
    override fun getLayoutRes() = R.layout.fragment_restore_tip

    override fun getThemeResId() = R.style.FullScreenTranslucentDialogStyle

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        mViewDataBinding.btnClose.setOnClickListener { dismiss() }
        mViewDataBinding.noSelectLl.setOnClickListener {
            // The callback learns which view was tapped from its id and gets no data; when
            // mCallback is unset, the report is skipped.
            mCallback?.onResult(R.id.no_select_ll, null)
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int) = RestoreTipFragment().apply { arguments = Bundle().apply { putInt("type", type) } }
    }
}
