package com.github.bean.user;

public class User {
    public String account_id;
    public String token;
    public String create_time;
    /** 1 once the user has paid. */
    public int is_paying;
}
