package com.github.bean.zhifu;

/** An amount to buy: coins (face), bonus (give), what it costs and the store's product for it. */
public class ZhifuBean {
    public int id;
    public double rechargeMoney;
    public int rechargeFace;
    public int rechargeGive;
    public String platformProductId;
    public String productPrice;
    public boolean checked;
}
