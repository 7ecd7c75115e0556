package com.draberex.webcrawler.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of a stored crawl: pages fetched and candidates still to fetch; no candidates left
 * means the crawl is complete.
 */
public class CrawlStatus {

    @SerializedName("domain")
    public String domain;
    @SerializedName("fetched")
    public int fetched;
    @SerializedName("candidates")
    public int candidates;
    @SerializedName("ignored")
    public int ignored;
}
