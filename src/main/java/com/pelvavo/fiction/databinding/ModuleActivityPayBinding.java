/*
 * Gathers the pay screen's views, each found by id once when bind is called on an inflated root:
 * the pay button, the payment-method view and its container, the price, feedback and agreement
 * texts, the pending-order view and the amount list.
 */
package com.pelvavo.fiction.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavo.fiction.R;
import com.pelvavo.ui.pay.PayMethodView;
import com.pelvavo.ui.pay.PendingOrderView;

/** The views of module_activity_pay, as view binding would generate them. */
public final class ModuleActivityPayBinding {
    private final View rootView;
    public final TextView payButton;
    public final PayMethodView payMethodView;
    public final View payMethodContainer;
    public final TextView priceText;
    public final TextView feedbackText;
    public final TextView agreementText;
    public final PendingOrderView pendingOrderView;
    /**
     * Only looked up here; its layout manager and adapter are not set, and it shows no rows until
     * both are given.
     */
    public final RecyclerView amountList;

    private ModuleActivityPayBinding(View rootView) {
        this.rootView = rootView;
        payButton = rootView.findViewById(R.id.pay_button);
        payMethodView = rootView.findViewById(R.id.pay_method_view);
        payMethodContainer = rootView.findViewById(R.id.pay_method_container);
        priceText = rootView.findViewById(R.id.price_text);
        feedbackText = rootView.findViewById(R.id.feedback_text);
        agreementText = rootView.findViewById(R.id.agreement_text);
        pendingOrderView = rootView.findViewById(R.id.pending_order_view);
        amountList = rootView.findViewById(R.id.amount_list);
    }

    public View getRoot() {
        return rootView;
    }

    public static ModuleActivityPayBinding bind(View rootView) {
        return new ModuleActivityPayBinding(rootView);
    }
}
