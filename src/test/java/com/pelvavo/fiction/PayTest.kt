/*
 * Covers the coin purchase screen PayActivity against the test server: amount choice, store and
 * PayPal payment, required sign-in, restoring failed orders and the feedback link. pay() builds
 * the screen and waits for the $4.99 amount. Tests then tap the pay button and check its enabled
 * state, the started activities and the order and verify requests. Before each test the
 * restore-tip status, LoginState.cancelled and the ClickUtils lastClick clock are reset, so no
 * test sees another's values. Store outcomes are switched with StoreBilling.setPaid and reset in
 * finally.
 */
package com.pelvavo.fiction

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import com.fiction.baselibrary.util.ClickUtils
import com.fiction.baselibrary.util.EventBusUtils
import com.fiction.baselibrary.util.PrefUtils
import com.github.bean.database.table.RechargeFailOrder
import com.pelvavo.fiction.view.actvitity.LoginActivity
import com.pelvavo.service.FailRechargeOrderService
import com.pelvavo.ui.feedback.SendFeedBackActivity
import com.pelvavo.ui.pay.PayActivity
import com.pelvavo.ui.pay.PayPalWebViewActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import config.AppConfig
import events.CancelRechargeLoginEvent
import events.RechargeSuccessEvent
import login.LoginState
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.StoreBilling

class PayTest : ApiTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun unpaidAndTipShown() {
        AppConfig.restoreTipStatus = 1
        LoginState.cancelled = false
        // The restore tip shows at most once in 2 s, by a clock that each test starts anew.
        ClickUtils::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, 0)
    }

    private fun pay(intent: Intent = Intent()): PayActivity =
        Robolectric.buildActivity(PayActivity::class.java, intent).setup().get().also { screen -> await { "\$4.99" in texts(screen) } }

    private fun PayActivity.price() = findViewById<TextView>(R.id.price_text).text.toString()

    private fun PayActivity.payButton() = findViewById<View>(R.id.pay_button)

    @Test
    fun amountsLoadAndTheRecommendedCheckedOrFirstIsSelected() {
        // With no RECOMMEND_ID, the first or checked amount is chosen: 500 coins plus 50.
        assertEquals("500 coins + 50 bonus", pay().price())
        val recommended = pay(Intent().putExtra("RECOMMEND_ID", 13))
        // RECOMMEND_ID 13 picks the 1000 + 200 amount instead.
        assertEquals("1000 coins + 200 bonus", recommended.price())
        (findText(recommended, "\$0.99").parent as View).performClick()
        // The price text changes at once on a tap, while the row's selected state is only awaited.
        assertEquals("100 coins", recommended.price())
        await { (findText(recommended, "\$0.99").parent as View).isSelected }
        assertFalse((findText(recommended, "\$9.99").parent as View).isSelected)
    }

    /**
     * Counts RechargeSuccessEvent posts while it is registered on the bus.
     */
    class Bus {
        var recharged = 0

        @Subscribe
        fun on(event: RechargeSuccessEvent) = recharged++
    }

    @Test
    fun storePaymentAnswersUnpaidUntilATestSetsItPaid() {
        val events = mutableListOf<String>()
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, _ -> events.add(name) }
        val screen = pay()
        screen.payButton().performClick()
        // The button is disabled while the order is under way.
        assertFalse(screen.payButton().isEnabled)
        // The unpaid store result re-enables the button and shows the restoreTip dialog.
        await { screen.payButton().isEnabled && screen.supportFragmentManager.findFragmentByTag("restoreTip") != null }
        // The order sends zhifu_id 12, payment google, product coins_500 and platform 1.
        assertEquals(listOf("12", "google", "coins_500", "1"), server.sent("pay/order")[0].params.let { listOf(it["zhifu_id"], it["payment"], it["product_id"], it["platform"]) })
        await { "RechargeCreate" in events }
        val bus = Bus().also { EventBusUtils.register(it) }
        // With the store paid but pay/verify failing, order P1001 must be reported through
        // report/error.
        StoreBilling.setPaid(true)
        try {
            data("pay/verify", null)
            screen.payButton().performClick()
            await { server.sent("report/error").isNotEmpty() }
            assertEquals("P1001", server.sent("report/error")[0].params["order"])
            // Once verify answers, the screen finishes.
            data("pay/verify", "{}")
            screen.payButton().performClick()
            await { screen.isFinishing }
        } finally {
            StoreBilling.setPaid(false)
            EventBusUtils.unregister(bus)
        }
        // Only the successful verify posted a recharge success.
        assertEquals(1, bus.recharged)
        assertEquals("P1001", server.sent("pay/verify")[1].params["order_no"])
    }

    @Test
    fun webPaymentOpensTheOrdersApprovalPageIfItHasOne() {
        // The stored user is a paying one for this test.
        PrefUtils.putString("user", "{\"is_paying\":1}")
        val screen = pay()
        (findText(screen, "PayPal") as RadioButton).isChecked = true
        // Choosing PayPal changes the price text to 520 coins.
        assertEquals("520 coins", screen.price())
        screen.payButton().performClick()
        await { screen.payButton().isEnabled }
        val page = shadowOf(app).nextStartedActivity
        // The order's approval page opens in PayPalWebViewActivity, at server.url plus the
        // approval path and order number.
        assertEquals(listOf(PayPalWebViewActivity::class.java.name, server.url + "paypal/approve?order=P1001"), listOf(page.component!!.className, page.getStringExtra("url")))
        // Builds the web screen from the same intent and feeds its WebViewClient a server address;
        // both the cancel and the return address must finish the web screen.
        val goOn = { address: String ->
            val web = Robolectric.buildActivity(PayPalWebViewActivity::class.java, page).setup().get()
            val view = web.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, server.url + address)
            assertTrue(web.isFinishing)
        }
        // Disabled by hand, so the cancel can be seen re-enabling it.
        screen.payButton().isEnabled = false
        goOn("pay/paypal/cancel")
        assertTrue(screen.payButton().isEnabled)
        // An order reply with only orderNo has no approval page, so nothing opens.
        data("pay/order", "{\"orderNo\": \"P1002\"}")
        screen.payButton().performClick()
        await { server.sent("pay/order").size == 2 && screen.payButton().isEnabled }
        assertNull(shadowOf(app).nextStartedActivity)
        goOn("pay/paypal/return")
        // The return address finishes the pay screen too.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRequiredSignInOpensTheLoginScreenAndMakesNoOrder() {
        // With need_recharge_login set, the pay tap opens LoginActivity instead of ordering and
        // leaves the button enabled.
        PrefUtils.putBoolean("need_recharge_login", true)
        val screen = pay()
        screen.payButton().performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.payButton().isEnabled)
        assertTrue(server.sent("pay/order").isEmpty())
    }

    @Test
    fun payWithNoAmountToChooseLeavesTheButtonEnabled() {
        // A single platform with an empty rules_info gives no amount to choose. pay() is not used
        // here, since it would wait for $4.99 forever.
        data("pay/platforms", "[{\"code\": 1, \"payment\": \"google\", \"checked\": 1, \"sdk\": 1, \"rules_info\": []}]")
        val screen = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        await { server.sent("pay/platforms").isNotEmpty() }
        screen.payButton().performClick()
        assertTrue(screen.payButton().isEnabled)
    }

    @Test
    fun restoreFromTheTitleBarAndStoredFailedOrdersStartTheOrderService() {
        // A stored failed order makes the screen start FailRechargeOrderService.
        RechargeFailOrder().apply { orderNo = "F1"; productId = "coins_100"; purchaseToken = "t1" }.save()
        val screen = pay()
        // The service intent is peeked without popping until it appears, then taken.
        await { shadowOf(app).peekNextStartedService()?.component?.className == FailRechargeOrderService::class.java.name }
        val started = shadowOf(app).nextStartedService
        findText(screen, "Restore purchases").performClick()
        // Restore with nothing to restore only shows a toast.
        await { ShadowToast.getTextOfLatestToast() == "Nothing to restore" }
        screen.findViewById<View>(R.id.title_bar_left).performClick()
        assertTrue(screen.isFinishing)
        // Running the service verifies the stored order with its purchase token t1 and empties the
        // table.
        val service = Robolectric.buildService(FailRechargeOrderService::class.java, started).create().startCommand(0, 1)
        await { RechargeFailOrder.getFailOrders().isEmpty() }
        assertEquals("t1", server.sent("pay/verify")[0].params["purchase_token"])
        service.destroy()
    }

    @Test
    fun feedbackLinkAndThePaymentEvents() {
        val screen = pay()
        screen.findViewById<View>(R.id.feedback_text).performClick()
        // The feedback link opens the feedback screen with fromType 4.
        assertEquals(4, shadowOf(app).nextStartedActivity.getIntExtra("fromType", -1))
        // With LoginState.cancelled true the pay tap opens LoginActivity. The
        // CancelRechargeLoginEvent post then lets the order go out.
        LoginState.cancelled = true
        screen.payButton().performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        EventBusUtils.post(CancelRechargeLoginEvent())
        await { server.sent("pay/order").isNotEmpty() }
    }
}
