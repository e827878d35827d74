package com.github.bean.app;

/** A feedback problem type. */
public class ProblemBean {
    public String id;
    public String title;
}
