package com.github.bean.zhifu;

/** An order made for a top-up; a web payment's page is its approvalUrl. */
public class RechargeOrderBean {
    public String orderNo;
    public String approvalUrl;
    public int primaryAmount;
    public int primaryGiveAmount;
    public int primaryActivityAmount;
}
