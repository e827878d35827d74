/*
 * A book's id, title and cover, kept as public fields.
 */
package com.github.bean.database.table;

public class BookInfo {
    public String book_id;
    public String title;
    public String cover;
}
