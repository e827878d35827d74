package com.github.bean.app;

/** An account's state, or the answer to a request on it. */
public class StateBean {
    public int state;
    public String msg;
}
