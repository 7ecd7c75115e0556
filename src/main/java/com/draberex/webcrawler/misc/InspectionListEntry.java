/*
 * Groups the result beans that share one inspection severity and code, and renders the group as a
 * list label ending in its count.
 */
package com.draberex.webcrawler.misc;

import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.inspections.Severity;

import java.util.LinkedList;
import java.util.List;

public class InspectionListEntry {
	/**
	 * Package-private and returned as is by getUrls, so callers add to or change this same list.
	 */
	final List<ResultBean> urls = new LinkedList<ResultBean>();
	final Severity severity;
	final String code;

	public InspectionListEntry(Severity severity, String code) {
		this.severity = severity;
		this.code = code;
	}

	@Override
	public String toString() {
		// Example: an entry with code X and three added URLs prints as the severity followed by ":
		// X(3)".
		return severity + ": " + code + "(" + urls.size() + ")";
	}

	public void addURL(ResultBean resultBean) {
		urls.add(resultBean);
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getCode() {
		return code;
	}

	public List<ResultBean> getUrls() {
		return urls;
	}

}
