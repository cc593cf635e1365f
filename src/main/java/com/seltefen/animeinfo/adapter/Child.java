/*
 * Holds the data of one child row; the adapter reads the text, attaches the listener and shows an
 * avatar only when imageURL is not null.
 */
package com.seltefen.animeinfo.adapter;

import android.view.View;

/**
 * One entry of a Group: its text, what a tap on it does (may be null) and an optional image URL.
 */
public class Child {
    private final String text;
    private final View.OnClickListener onClickListener;
    /**
     * Not final, and null until setImageURL is called, which leaves the avatar hidden.
     */
    private String imageURL;

    public Child(String text, View.OnClickListener onClickListener) {
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
