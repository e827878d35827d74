/*
 * A read_history row; getReadHistory fills only comBookId.
 */
package com.github.bean.database.table;

public class ReadHistory {
    public String comBookId;
}
