package com.pelvavo.sensors.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.setVisible
import com.pelvavo.fiction.R
import com.pelvavo.fiction.databinding.ActivityBaseBinding
import java.lang.reflect.ParameterizedType

/**
 * A screen under a title bar: its layout is bound to B inside the base layout, its presenter P is
 * created with the screen as its view, and it is on the event bus while it lives. On creation:
 * initToolbar, readIntentData, setupViews, bindListeners; onRefreshData when the user comes back.
 */
abstract class BaseSensorsTrackActivity<B : Any, P : BasePresenter<*>> : FragmentActivity() {
    protected lateinit var baseBinding: ActivityBaseBinding
    protected lateinit var binding: B
    protected lateinit var presenter: P

    protected abstract fun getLayoutId(): Int

    protected open fun initToolbar(savedInstanceState: Bundle?) {}

    protected open fun isTitleBarEnabled() = false

    protected open fun readIntentData() {}

    protected open fun setupViews() {}

    protected open fun bindListeners() {}

    protected open fun onRefreshData() {}

    fun setLoading(loading: Boolean) = baseBinding.loading.setVisible(loading)

    open fun showLoading() = setLoading(true)

    open fun hideLoading() = setLoading(false)

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseBinding = ActivityBaseBinding.bind(layoutInflater.inflate(R.layout.activity_base, null))
        setContentView(baseBinding.root)
        baseBinding.titleBar.setVisible(isTitleBarEnabled())
        val content = layoutInflater.inflate(getLayoutId(), baseBinding.content, false)
        baseBinding.content.addView(content)
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        binding = (types[0] as Class<*>).getMethod("bind", View::class.java).invoke(null, content) as B
        presenter = (types[1] as Class<P>).getDeclaredConstructor().newInstance()
        (presenter as BasePresenter<Any>).attachView(this)
        EventBusUtils.register(this)
        initToolbar(savedInstanceState)
        readIntentData()
        setupViews()
        bindListeners()
    }

    override fun onRestart() {
        super.onRestart()
        onRefreshData()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        presenter.detachView()
        super.onDestroy()
    }
}
