package com.draberex.webcrawler.events;

import com.draberex.webcrawler.beans.InspectionResultBean;
import com.draberex.webcrawler.beans.ResultBean;

/**
 * Ties one inspection result to the page it was found on, plus an optional payload.
 */
public class InspectionEvent {
    private final InspectionResultBean inspection;
    private final ResultBean where;
	private final Object attachment;

    public InspectionEvent(InspectionResultBean inspection, ResultBean where) {
		// Attachment stays null here, so readers of getAttachment must allow null.
		this(inspection, where, null);
}

	public InspectionEvent(InspectionResultBean inspection, ResultBean where, Object attachment) {
        this.inspection = inspection;
        this.where = where;
		this.attachment = attachment;
    }

    public InspectionResultBean getInspection() {
        return inspection;
    }

    public ResultBean getWhere() {
        return where;
    }

	/**
	 * Typed as Object; callers must know which type the code put here.
	 */
	public Object getAttachment() {
		return attachment;
	}
}
