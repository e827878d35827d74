/*
 * A language as a code plus the name that is shown for it.
 */
package com.github.bean.app;

public class LanguageItemBean {
    public String code;
    public String name;
}
