/*
 * Holds the pieces of the payment screen. PayMethodView turns platforms into radio buttons and
 * reports the picked one, and PendingOrderView counts the purchases the store still has pending.
 * PayAmountViewHolder and PayDecoration draw the amounts. PayPalWebViewActivity shows the approval
 * page and posts a success or cancel event on the event bus when the page moves on to the matching
 * API address.
 */
package com.pelvavo.ui.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import api.ApiUrls
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.setVisible
import com.github.bean.qianbao.RechargePlatformBean
import com.github.bean.zhifu.ZhifuBean
import com.pelvavo.fiction.R
import config.AppConfig
import events.CancelPayEvent
import payment.PaySuccessEvent
import store.StoreBilling

/** The ways to pay, one to pick; [selectedType] is the picked platform's code. */
class PayMethodView(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {

    fun interface OnPayMethodChangeListener {
        fun onPayMethodChanged(platform: RechargePlatformBean)
    }

    /** The Google platform's code until the platforms load. */
    @JvmField
    var selectedType = 1
    private var listener: OnPayMethodChangeListener? = null

    /** Shows the platforms and picks the one checked, else the first. */
    fun setPayMethods(platforms: List<RechargePlatformBean>) {
        // The old listener holds the previous list, so it is dropped before the buttons are
        // rebuilt.
        setOnCheckedChangeListener(null)
        removeAllViews()
        // Button ids are i + 1, and the listener reads platforms[checkedId - 1].
        platforms.forEachIndexed { i, platform -> addView(RadioButton(context).apply { id = i + 1; text = platform.platform }) }
        setOnCheckedChangeListener { _, checkedId ->
            platforms.getOrNull(checkedId - 1)?.let {
                selectedType = it.code
                listener?.onPayMethodChanged(it)
            }
        }
        // check fires the new listener, so selectedType and the callback follow at once. Flags 0,
        // 1, 0 pick id 2; with none set, -1 is raised to 0, giving id 1.
        if (platforms.isNotEmpty()) check(platforms.indexOfFirst { it.checked == 1 }.coerceAtLeast(0) + 1)
    }

    fun setOnPayMethodChangeListener(listener: OnPayMethodChangeListener) {
        this.listener = listener
    }
}

/** How many payments the store still waits on, shown only when there are some. */
class PendingOrderView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var pending: List<String> = emptyList()

    /**
     * Reads the store's pending purchases afresh; refresh alone only redraws the last count.
     */
    fun getPendingOrder() {
        pending = StoreBilling.pendingPurchases()
        refresh()
    }

    fun refresh() {
        text = resources.getString(R.string.pay_pending_orders, pending.size)
        setVisible(pending.isNotEmpty())
    }
}

/** An amount: its coins, bonus and price; selected when checked. */
class PayAmountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: ZhifuBean, listener: PayActivity.PayRecyclerViewAdapter.OnItemSelectedListener) {
        itemView.findViewById<TextView>(R.id.tv_face).text = itemView.context.getString(R.string.recharge_price_format, item.rechargeFace)
        itemView.findViewById<TextView>(R.id.tv_give).apply {
            text = itemView.context.getString(R.string.recharge_give_format, item.rechargeGive)
            // The bonus line is hidden when rechargeGive is 0 or less.
            setVisible(item.rechargeGive > 0)
        }
        itemView.findViewById<TextView>(R.id.tv_price).text = item.productPrice
        // The selection is drawn from item.checked; a click only tells the listener, which decides
        // what becomes checked.
        itemView.isSelected = item.checked
        itemView.setOnClickListener { listener.onItemSelected(item) }
    }
}

/** The gap around each amount. */
class PayDecoration : RecyclerView.ItemDecoration() {
    /**
     * 8 pixels on each side, so neighbours sit 16 apart.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) = outRect.set(8, 8, 8, 8)
}

/** A web payment's page: going on to the API's return address ends it paid, to its cancel address left. */
class PayPalWebViewActivity : FragmentActivity() {

    object Launcher {
        fun start(activity: Activity, zhifuId: String, platformCode: Int, bookId: String, approvalUrl: String) =
            activity.startActivity(
                Intent(activity, PayPalWebViewActivity::class.java).putExtra("zhifuId", zhifuId).putExtra("platformCode", platformCode)
                    .putExtra("bookId", bookId).putExtra("url", approvalUrl)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            webViewClient = object : WebViewClient() {
                @Deprecated("the request form passes here too")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Only addresses starting with the API base plus the return or cancel path end
                    // the page; any other returns false and the WebView loads it.
                    EventBusUtils.post(when {
                        url.startsWith(AppConfig.baseUrl + ApiUrls.PAYPAL_RETURN) -> PaySuccessEvent()
                        url.startsWith(AppConfig.baseUrl + ApiUrls.PAYPAL_CANCEL) -> CancelPayEvent()
                        else -> return false
                    })
                    // The page closes only after its event is posted.
                    finish()
                    return true
                }
            }
            // A missing url loads an empty address.
            loadUrl(intent.getStringExtra("url").orEmpty())
        })
    }

    companion object {
        /**
         * Gives Java callers the launcher as a static field.
         */
        @JvmField
        val launcher = Launcher
    }
}
