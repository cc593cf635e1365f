/*
 * Holds a label string and a list of Child items, which callers fill through the list that
 * getChildren returns.
 */
package com.seltefen.animeinfo.adapter;

import java.util.ArrayList;
import java.util.List;

public class Group {
    private final List<Child> children = new ArrayList<>();
    private String string;

    public Group(String string) {
        this.string = string;
    }

    public List<Child> getChildren() {
        return children;
    }

    public String getString() {
        return string;
    }

}
