package com.draberex.webcrawler.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A page to fetch and the link depth it was found at. Two links are equal when their URLs are, so
 * a set of candidates holds each page once.
 */
public final class PageLink implements Serializable {

    @SerializedName("url")
    public final String url;
    @SerializedName("level")
    public final int level;

    public PageLink(String url, int level) {
        this.url = url;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageLink && url.equals(((PageLink) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
