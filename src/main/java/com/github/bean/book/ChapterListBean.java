/*
 * One page of a book's chapters, along with how many chapters there are in all.
 */
package com.github.bean.book;

import java.util.List;

public class ChapterListBean {
    public int total;
    public List<Chapter> chapter_list;

    public static class Chapter {
        public String chapter_id;
        public String chapter_name;
        public int chapter_index;
    }
}
