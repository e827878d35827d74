package com.github.bean.model;

public class CategoryItem {
    public String id;
    public String name;
    public String cover;
}
