/*
 * Holds everything recorded for one fetched URL: status, content type, title, meta values,
 * headings, canonical and redirect targets, hash, size, level, outgoing and incoming links and
 * iframes. The SerializedName annotations fix the JSON keys for Gson. InspectorBean reads the
 * status to choose which inspections run, and it reads the URL when it builds an event.
 * ProjectBean attaches incoming links to the bean, and the result table reads values back by
 * column number through getColumn. Heading lists are kept as lists and joined with ';' only when
 * read.
 */
package com.draberex.webcrawler.beans;

import com.draberex.webcrawler.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResultBean implements Serializable {

    /**
     * String fields start as "" and lists start empty, so a getter returns null only after a
     * setter has stored null.
     */
    @SerializedName("url")
    private String urlAddress = "";
    @SerializedName("content")
    private String content = "";
    @SerializedName("statusCode")
    private int statusCode = 0;
    @SerializedName("statusMessage")
    private String statusMessage = "";
    @SerializedName("title")
    private String title = "";
    @SerializedName("description")
    private String metaDescription = "";
    @SerializedName("keywords")
    private String metaKeywords = "";
    @SerializedName("h1")
    private List<String> h1 = new ArrayList<>();
    @SerializedName("h2")
    private List<String> h2 = new ArrayList<>();
    @SerializedName("h3")
    private List<String> h3 = new ArrayList<>();
    @SerializedName("robots")
    private String metaRobots = "";
    @SerializedName("refresh")
    private String metaRefresh = "";
    @SerializedName("canonical")
    private String canonicalUrl = "";
    @SerializedName("md5")
    private String md5Hash = "";
    @SerializedName("redirect")
    private String redirectionUrl = "";
    @SerializedName("level")
    private int level = 0;
    @SerializedName("size")
    private int size = 0;
    /**
     * These counts are stored exactly as set and are never recomputed from lstOutgoingLinks. With
     * no SerializedName, Gson writes them under their field names.
     */
    private int outExternalLinks = 0;
    private int outInternalLinks = 0;
    /**
     * ProjectBean.addIncomingLink appends to this list, and ProjectBean.processIncomingLinks can
     * replace it with the parked list.
     */
    private List<AnchorBean> lstIncomingLinks = new ArrayList<>();
    @SerializedName("links")
    private List<AnchorBean> lstOutgoingLinks = new ArrayList<>();
    /**
     * addIframe filters out null and empty sources before they reach this list.
     */
    @SerializedName("iframes")
    private List<String> lstIframes = new LinkedList<>();
    @SerializedName("xrobots")
    private String xrobots = "";

    /**
     * InspectorBean builds its timeout placeholder this way and then calls setUrlAddress, so the
     * URL is "" until that call.
     */
    public ResultBean() {
    }

    /**
     * The URL is stored as given; a null here makes getUrlAddress and column URL_ADDRESS return
     * null.
     */
    public ResultBean(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    /**
     * Returns the live list; addIncomingLink adds to it in place.
     */
    public List<AnchorBean> getIncomingLinks() {
        return lstIncomingLinks;
    }

    /**
     * Stores the given list object itself; ProjectBean.processIncomingLinks hands over its parked
     * list this way.
     */
    public void setIncomingLinks(List<AnchorBean> lstIncomingLinks) {
        this.lstIncomingLinks = lstIncomingLinks;
    }

    /**
     * Returns the live list, and countBrokenLinks walks it on every call, so anchors added here
     * change the broken-link columns at once.
     */
    public List<AnchorBean> getOutgoingLinks() {
        return lstOutgoingLinks;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        this.redirectionUrl = redirectionUrl;
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    /**
     * Both fireEvent overloads in InspectorBean copy this value into the inspection result, so it
     * must be set before an event is fired.
     */
    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public String getContent() {
        return content;
    }

    /**
     * setContent and setContentType write the same field, so whichever runs last decides the
     * value.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The response's content type is what the Content column shows.
     */
    public void setContentType(String contentType) {
        this.content = contentType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A status of 300 or more, for example 301, limits InspectorBean.inspect to the essential
     * inspections.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 for null as well as for an empty title.
     */
    public int getTitleLength() {
        return title == null ? 0 : title.length();
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        // A null value is stored as null rather than replaced, and getMetaDescriptionLength then
        // reports 0.
        if (metaDescription == null) {
            this.metaDescription = metaDescription;
        } else {
            // Only '\n' becomes a space; '\r' and tabs are kept, so CRLF text still contains '\r'.
            this.metaDescription = metaDescription.replace('\n', ' ');
        }
    }

    /**
     * The newline replacement swaps one character for another, so the length is unchanged: "a\nb"
     * is stored as "a b", length 3.
     */
    public int getMetaDescriptionLength() {
        return metaDescription == null ? 0 : metaDescription.length();
    }

    public String getMetaKeywords() {
        return metaKeywords;
    }

    public void setMetaKeywords(String metaKeywords) {
        this.metaKeywords = metaKeywords;
    }

    /**
     * Unlike the description, keywords are stored unchanged, so newlines in them count toward this
     * length.
     */
    public int getMetaKeywordsLength() {
        return metaKeywords == null ? 0 : metaKeywords.length();
    }

    /**
     * Appends in call order and keeps duplicates; adding "A" twice gives "A;A".
     */
    public void addH1(String header) {
        h1.add(header);
    }

    public void addH2(String header) {
        h2.add(header);
    }

    public void addH3(String header) {
        h3.add(header);
    }

    /**
     * Joins with ';' and no trailing separator: ["a","bc"] gives "a;bc". A null list gives "", and
     * a null element is written as "null".
     */
    public static String join(List<String> l) {
        if (l == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (String s : l) {
            if (first) {
                first = false;
                out.append(s);
            } else {
                out.append(';').append(s);
            }
        }
        return out.toString();
    }

    public String getH1() {
        return join(h1);
    }

    /**
     * The length counts the separators: ["ab","c"] joins to "ab;c", length 4.
     */
    public int getH1Length() {
        return h1 == null ? 0 : getH1().length();
    }

    public String getH2() {
        return join(h2);
    }

    /**
     * Works the same way as getH1Length: ["x"] gives 1, and an empty list gives "" with length 0.
     */
    public int getH2Length() {
        return h2 == null ? 0 : getH2().length();
    }

    public String getH3() {
        return join(h3);
    }

    /**
     * The h3 field starts as a list and has no setter, so in practice the value comes from the
     * joined string.
     */
    public int getH3Length() {
        return h3 == null ? 0 : getH3().length();
    }

    public String getMetaRobots() {
        return metaRobots;
    }

    public void setMetaRobots(String metaRobots) {
        this.metaRobots = metaRobots;
    }

    public String getMetaRefresh() {
        return metaRefresh;
    }

    public void setMetaRefresh(String metaRefresh) {
        this.metaRefresh = metaRefresh;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    public void setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOutExternalLinks() {
        return outExternalLinks;
    }

    public void setOutExternalLinks(int outExternalLinks) {
        this.outExternalLinks = outExternalLinks;
    }

    public int getOutInternalLinks() {
        return outInternalLinks;
    }

    public void setOutInternalLinks(int outInternalLinks) {
        this.outInternalLinks = outInternalLinks;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public void addIframe(String src) {
        // Null and empty sources are dropped, so the list holds only non-empty values.
        if (src == null || src.length() == 0) {
            return;
        }
        lstIframes.add(src);
    }

    public List<String> getIframes() {
        return lstIframes;
    }

    public String getXrobots() {
        return xrobots;
    }

    public void setXrobots(String xrobots) {
        this.xrobots = xrobots;
    }

    /**
     * Column numbers 1 to 27 of Constants map to fields and column 0 is the bean itself, as the
     * result table reads it back; any other number gives null. Renumbering changes which value
     * every existing index returns.
     */
    public Object getColumn(int c) {
        // Each case label must be a distinct compile-time constant from Constants, or the switch
        // does not compile; if two column constants are given the same value, the build fails.
        switch (c) {
            case 0:
                // Column 0 hands back the whole bean, so a reader of that column receives the
                // object itself rather than a display value.
                return this;
            case Constants.URL_ADDRESS:
                return getUrlAddress();
            case Constants.CONTENT:
                return getContent();
            case Constants.STATUS_CODE:
                // Numeric columns come back as boxed Integer, text columns as String.
                return getStatusCode();
            case Constants.STATUS_MESSAGE:
                return getStatusMessage();
            case Constants.TITLE:
                return getTitle();
            case Constants.TITLE_LENGTH:
                return getTitleLength();
            case Constants.DESCRIPTION:
                return getMetaDescription();
            case Constants.DESCRIPTION_LENGTH:
                return getMetaDescriptionLength();
            case Constants.KEYWORDS:
                return getMetaKeywords();
            case Constants.KEYWORDS_LENGTH:
                return getMetaKeywordsLength();
            case Constants.H1:
                return getH1();
            case Constants.H1_LENGTH:
                return getH1Length();
            case Constants.H2:
                return getH2();
            case Constants.H2_LENGTH:
                return getH2Length();
            case Constants.H3:
                return getH3();
            case Constants.H3_LENGTH:
                return getH3Length();
            case Constants.META_ROBOTS:
                return getMetaRobots();
            case Constants.META_REFRESH:
                return getMetaRefresh();
            case Constants.CANONICAL_URL:
                return getCanonicalUrl();
            case Constants.SIZE:
                return getSize();
            case Constants.OUT_INTERNAL_LINKS:
                return getOutInternalLinks();
            case Constants.TOTAL_BROKEN_INTERNAL_LINKS:
                // This count is derived on each call from the outgoing anchors rather than stored,
                // unlike getOutInternalLinks.
                return countBrokenLinks(true);
            case Constants.OUT_EXTERNAL_LINKS:
                return getOutExternalLinks();
            case Constants.TOTAL_BROKEN_EXTERNAL_LINKS:
                return countBrokenLinks(false);
            case Constants.HASH:
                return getMd5Hash();
            case Constants.LEVEL:
                return getLevel();
            case Constants.REDIRECT_LOCATION:
                return getRedirectionUrl();
            default:
                // An unmapped number returns null instead of throwing, so a caller asking for an
                // unknown column gets an empty cell rather than an error.
                return null;
        }
    }

    /**
     * Counts the outgoing internal or external links whose response code is 400 or more.
     */
    private int countBrokenLinks(boolean internal) {
        // The count starts at 0, so a bean with no outgoing links reports 0 broken links.
        int broken = 0;
        for (AnchorBean a : lstOutgoingLinks) {
            // Both the link type and the code must match: an internal anchor with code 404 counts
            // toward the internal total only, and an anchor with code 301 or 200 is never counted.
            if (a.isInternalLink() == internal && a.getResponseCode() >= 400) {
                broken++;
            }
        }
        return broken;
    }

    /**
     * Returns the live list; changes made through it show up in getH1 and in the column values.
     */
    public List<String> getH1List() {
        return h1;
    }

    /**
     * Returns the live h2 list in the same way as getH1List.
     */
    public List<String> getH2List() {
        return h2;
    }

    /**
     * Returns the live h3 list; additions here show up in getH3 and in getH3Length.
     */
    public List<String> getH3List() {
        return h3;
    }
}
