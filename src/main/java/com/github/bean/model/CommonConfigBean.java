/*
 * Holds one configuration value, userBooksViewMultiple, as an int.
 */
package com.github.bean.model;

public class CommonConfigBean {
    public int userBooksViewMultiple;
}
