package com.github.bean.user;

public class User {
    public String account_id;
    /** 1 once the user has paid. */
    public int is_paying;
}
