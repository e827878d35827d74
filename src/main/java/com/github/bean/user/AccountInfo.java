/*
 * An account's id, nickname and avatar, kept as plain strings.
 */
package com.github.bean.user;

public class AccountInfo {
    public String account_id;
    public String nickname;
    public String avatar;
}
