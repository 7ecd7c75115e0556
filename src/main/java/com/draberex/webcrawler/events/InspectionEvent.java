/*
 * Immutable record of one inspection finding: the inspection result, the crawled page it concerns,
 * and an optional attachment object.
 */
package com.draberex.webcrawler.events;

import com.draberex.webcrawler.beans.InspectionResultBean;
import com.draberex.webcrawler.beans.ResultBean;

public final class InspectionEvent{

	private final InspectionResultBean inspection;
	private final ResultBean where;
	private final Object attachment;

	public InspectionEvent(InspectionResultBean inspection, ResultBean where){
		// No attachment is given here, so getAttachment returns null.
		this(inspection, where, null);
	}

	public InspectionEvent(InspectionResultBean inspection, ResultBean where, Object attachment){
		// References are stored as given, without copies or null checks.
		this.inspection = inspection;
		this.where = where;
		this.attachment = attachment;
	}

	public InspectionResultBean getInspection(){
		return inspection;
	}

	public ResultBean getWhere(){
		return where;
	}

	public Object getAttachment(){
		return attachment;
	}
}
