/*
 * Maps rows of the recharge_fail_order table to objects and back, keyed by order number.
 * getFailOrders loads every stored order, save adds one, and delete removes it by orderNo. Each
 * call goes through DataBaseManager.getInstance, so ContextHolder must already hold a context.
 */
package com.github.bean.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.github.bean.database.DataBaseManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A paid order the server has not yet credited, kept to be reported again. */
public class RechargeFailOrder implements Serializable {
    public String orderNo;
    public String productId;
    public String purchaseToken;

    /**
     * Columns are read by position, in the order of the SELECT: order_no, product_id, then
     * purchase_token. An empty table gives an empty list.
     */
    public static List<RechargeFailOrder> getFailOrders() {
        List<RechargeFailOrder> orders = new ArrayList<>();
        try (Cursor cursor = DataBaseManager.getInstance().getReadableDatabase()
                .rawQuery("SELECT order_no, product_id, purchase_token FROM recharge_fail_order", null)) {
            while (cursor.moveToNext()) {
                RechargeFailOrder order = new RechargeFailOrder();
                order.orderNo = cursor.getString(0);
                order.productId = cursor.getString(1);
                order.purchaseToken = cursor.getString(2);
                orders.add(order);
            }
        }
        return orders;
    }

    /**
     * insert returns -1 instead of throwing when the row breaks a constraint, so saving an order
     * number that is already stored leaves the first row as it was.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("order_no", orderNo);
        values.put("product_id", productId);
        values.put("purchase_token", purchaseToken);
        DataBaseManager.getInstance().getWritableDatabase().insert("recharge_fail_order", null, values);
    }

    /**
     * The row is matched on order_no alone; product and token play no part.
     */
    public void delete() {
        DataBaseManager.getInstance().getWritableDatabase().delete("recharge_fail_order", "order_no = ?", new String[]{orderNo});
    }
}
