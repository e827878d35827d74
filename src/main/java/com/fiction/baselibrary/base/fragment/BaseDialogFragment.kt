/*
 * A base for themed dialogs. onCreate applies the subclass's theme, and onCreateView inflates its
 * layout and binds it by reflection. onViewCreated then calls initView, initData and initListener
 * in that order, so all three can use mViewDataBinding.
 */
package com.fiction.baselibrary.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import java.lang.reflect.ParameterizedType

/**
 * A full-screen dialog in the theme it gives: its layout is bound to the binding class B, then
 * initView, initData and initListener run. What it reports goes to [mCallback].
 */
abstract class BaseDialogFragment<B : Any, P> : DialogFragment() {

    fun interface Callback {
        fun onResult(viewId: Int, data: Any?)
    }

    protected lateinit var mViewDataBinding: B
    protected val mPageName: String = javaClass.simpleName
    /**
     * Null until setCallback is called.
     */
    protected var mCallback: Callback? = null

    abstract fun getLayoutRes(): Int

    abstract fun getThemeResId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    fun showDialog(activity: FragmentActivity, tag: String) = show(activity.supportFragmentManager, tag)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, getThemeResId())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutRes(), container, false)
        // Reads B from the direct superclass's type arguments, so the concrete class must extend
        // BaseDialogFragment itself, naming a real binding class as B. B's static bind(View) then
        // makes the binding.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        mViewDataBinding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
    }
}
