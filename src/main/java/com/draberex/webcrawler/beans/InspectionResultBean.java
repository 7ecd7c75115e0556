package com.draberex.webcrawler.beans;

import com.draberex.webcrawler.inspections.Severity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One finding of an inspection: its severity, its code and the page it was found on.
 */
public class InspectionResultBean implements Serializable {

    @SerializedName("severity")
    public final Severity severity;
    @SerializedName("code")
    public final String code;
    @SerializedName("url")
    public final String url;

    public InspectionResultBean(Severity severity, String code, String url) {
        this.severity = severity;
        this.code = code;
        this.url = url;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getCode() {
        return code;
    }
}
