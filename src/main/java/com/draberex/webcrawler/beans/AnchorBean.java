package com.draberex.webcrawler.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One link found on a page: where it comes from, where it points, its text or image, and the
 * response code of its target once that is known.
 */
public class AnchorBean implements Serializable {

    @SerializedName("from")
    private String from = "";
    @SerializedName("to")
    private String to = "";
    @SerializedName("anchor")
    private String anchor = "";
    @SerializedName("image")
    private String image = "";
    @SerializedName("alt")
    private String altImage = "";
    @SerializedName("follow")
    private boolean follow = true;
    @SerializedName("code")
    private int responseCode = 0;
    @SerializedName("internal")
    private boolean internal = false;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Sets the target together with whether it lies on the crawled site.
     */
    public void setTo(String to, boolean internal) {
        this.to = to;
        this.internal = internal;
    }

    public boolean isInternalLink() {
        return internal;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAltImage() {
        return altImage;
    }

    public void setAltImage(String altImage) {
        this.altImage = altImage;
    }

    public boolean getFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
