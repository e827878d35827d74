/*
 * Holds a single flag that says whether anything is unread.
 */
package com.github.bean.book;

public class UnReadNumBean {
    public boolean hasUnRead;
}
