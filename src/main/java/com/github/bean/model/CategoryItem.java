package com.github.bean.model;

/** A genre: its book category, and the tag category that stands for it on tablets. */
public class CategoryItem {
    public String book_category_id;
    public String book_category;
    public String tag_category_id;
    public String name;
    public String cover;
}
