package com.github.bean.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** One module of a book store page: what it is, its books, and the books forced into it. */
public class BookStore implements MultiItemEntity {
    public Module module;
    public List<DataBean> module_data;
    public List<DataBean> module_force_data;
    public String uri;

    public List<DataBean> getModuleData() {
        return module_data;
    }

    /** The module's template code, which picks the layout that shows it. */
    @Override
    public int getItemType() {
        return module == null ? 0 : module.module_type_code;
    }

    public static class Module {
        public int module_id;
        public int module_type_code;
        public String name;
        public int module_min_show_number;
        public int is_dynamic_data;
        public int dynamic_books_num;
    }

    public static class DataBean {
        public String book_id;
        public String com_book_id;
        public String title;
        public String cover;
        public String intro;
        public String img;
        public String link;
        public String category_name;
        public int force_index;
        public List<DataBean> book_list;
    }
}
