package com.calbedor.xizang.voice.entity;

/**
 * The "page_info" of a list answer: how many pages the list has.
 */
public class Page {

    private int count;

    public int getCount() {
        return count;
    }
}
