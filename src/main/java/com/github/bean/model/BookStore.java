package com.github.bean.model;

import java.util.List;

/** One module of a book store page: what it is, its books, and the books forced into it. */
public class BookStore {
    public Module module;
    public List<DataBean> module_data;
    public List<DataBean> module_force_data;
    public String uri;

    public List<DataBean> getModuleData() {
        return module_data;
    }

    public static class Module {
        public int module_id;
        public int module_type_code;
        public String name;
        public int module_min_show_number;
    }

    public static class DataBean {
        public String book_id;
        public String com_book_id;
        public String title;
        public String cover;
        public int force_index;
        public List<DataBean> book_list;
    }
}
