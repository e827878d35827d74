/*
 * The order number identifies the top-up; its time stays a string.
 */
package com.github.bean.qianbao;

/** One top-up record. */
public class TopUpBean {
    public String order_no;
    public int amount;
    public String create_time;
}
