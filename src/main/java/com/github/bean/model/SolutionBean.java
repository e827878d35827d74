/*
 * A solution's numeric id, title and the uri it points to.
 */
package com.github.bean.model;

public class SolutionBean {
    public int id;
    public String title;
    public String uri;
}
