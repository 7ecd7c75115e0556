/*
 * Groups the pages found for one severity and code.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.ResultBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InspectionListEntry{
	
	public final Severity severity;
	public final String code;
	/**
	 * Copy-on-write list: iteration works on a snapshot, so readers never see
	 * ConcurrentModificationException while pages are added.
	 */
	public final List<ResultBean> urls = new CopyOnWriteArrayList<>();

	public InspectionListEntry(Severity severity, String code){
		this.severity = severity;
		this.code = code;
	}
	
	public void add(ResultBean url){
		urls.add(url);
	}

	@Override
	public String toString(){
		return severity+": "+code+"("+urls.size()+")";
	}
}
