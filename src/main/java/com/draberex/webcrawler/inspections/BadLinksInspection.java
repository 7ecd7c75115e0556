/*
 * Reports, per page, outgoing links whose response code is 400 or above as a single broken-links
 * error.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

import java.util.LinkedList;
import java.util.List;

public final class BadLinksInspection extends AbstractInspection{

	public static final String ERROR_LINKS_BROKEN = "links.broken";
	
	@Override
	protected void initialize(){
		codes.add(ERROR_LINKS_BROKEN);

		columns = new int[]{Constants.OUT_INTERNAL_LINKS, Constants.TOTAL_BROKEN_INTERNAL_LINKS, Constants.OUT_EXTERNAL_LINKS, Constants.TOTAL_BROKEN_EXTERNAL_LINKS};
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		List<AnchorBean> broken = new LinkedList<>();
		for(AnchorBean a : result.getOutgoingLinks()){
			// Codes below 400, such as 200 or 301, are skipped; 404 or 500 are kept.
			if (a.getResponseCode()<400) {
				continue;
			}
			broken.add(a);
		}

		// Pages with no broken links fire nothing; otherwise one event carries the whole broken
		// list.
		if(broken.isEmpty()){
			return;
		}
		inspector.fireEvent(Severity.ERROR, ERROR_LINKS_BROKEN, result, broken);
	}

	@Override
	public boolean hasExtra(){
		return true;
	}
}
