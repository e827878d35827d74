package com.github.bean.qianbao;

/** The wallet: coins and bonus. */
public class QianbaoBean {
    public int balance;
    public int bonus;
}
