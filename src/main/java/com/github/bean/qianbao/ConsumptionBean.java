/*
 * The amount is a whole number; the creation time stays a string.
 */
package com.github.bean.qianbao;

/** One bonus record. */
public class ConsumptionBean {
    public String title;
    public int amount;
    public String create_time;
}
