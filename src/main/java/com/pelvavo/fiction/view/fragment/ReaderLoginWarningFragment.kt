/*
 * A full-screen login prompt that offers two login types through LoginManager and an email login
 * route. Closing it posts LoginEvent(false), and every button click is tracked for the page. While
 * it exists, it listens on the event bus and dismisses itself once an EventMessage with code 1 and
 * data true arrives.
 */
package com.pelvavo.fiction.view.fragment

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.fiction.baselibrary.base.fragment.BaseDialogFragment
import com.fiction.baselibrary.request.EmptyPresenter
import com.fiction.baselibrary.util.EventBusUtils
import com.pelvavo.fiction.R
import com.pelvavo.fiction.databinding.FragmentReaderLoginBinding
import com.pelvavo.sensors.SensorsConfig
import router.Router
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import login.LoginManager
import events.LoginEvent
import message.EventMessage

public class ReaderLoginWarningFragment : BaseDialogFragment<FragmentReaderLoginBinding, EmptyPresenter>() {

    private var locationInWindow = IntArray(2)

    override fun getLayoutRes(): Int = R.layout.fragment_reader_login

    override fun getThemeResId(): Int {
        return R.style.FullScreenTranslucentDialogStyle
    }

    override fun initView() {
    }

    override fun initData() {
        // Fills the two-element array in place with the anchor's x and y window coordinates.
        mViewDataBinding.anchorView.getLocationInWindow(locationInWindow)
        LoginManager.getInstance().refresh()
        // Paired with the unregister in onDestroy, so onEvent only receives messages while this
        // fragment is alive.
        EventBusUtils.register(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        mViewDataBinding.btnClose.setOnClickListener {
            // Dismissal comes first, then LoginEvent(false) tells listeners the prompt was left
            // without logging in; the close click passes true as its last tracking flag, unlike
            // the login buttons.
            dismiss()
            EventBusUtils.post(LoginEvent(false))
            SensorsConfig.trackClick(mPageName, false, true)
        }

        mViewDataBinding.btnLoginType6.setOnClickListener {
            // The dialog is not dismissed here; it closes only when the success message reaches
            // onEvent.
            LoginManager.getInstance().openAction(6, null)
            SensorsConfig.trackClick(mPageName, false, false)
        }

        mViewDataBinding.btnLoginType5.setOnClickListener {
            LoginManager.getInstance().openAction(5, null)
            SensorsConfig.trackClick(mPageName, false, false)
        }

        mViewDataBinding.btnEmailLogin.setOnClickListener {
            Router.openUriString(activity, "/app/emLogin/EmailLoginActivity")
            SensorsConfig.trackClick(mPageName, false, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public fun onEvent(event: EventMessage<Boolean>?) {
        event ?: return
        // Only code 1 with true data dismisses; if code is 1 and data is null, the !! throws.
        // dismissAllowingStateLoss still dismisses after state has been saved.
        if (event.code == 1 && event.data!!) {
            dismissAllowingStateLoss()
        }
    }
}
