/*
 * Notes each page that has no H1 heading, and exposes the H1 to H3 text and length columns for the
 * report.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

public final class HeadersInspection extends AbstractInspection{

	public static final String NOTE_H1_MISSING = "h1.missing";
	
	@Override
	protected void initialize(){
		codes.add(NOTE_H1_MISSING);

		columns = new int[]{Constants.H1, Constants.H1_LENGTH, Constants.H2, Constants.H2_LENGTH, Constants.H3, Constants.H3_LENGTH};
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		// Any H1 at all, even one, means nothing is fired.
		if(!result.getH1List().isEmpty()){
			return;
		}
		inspector.fireEvent(Severity.TO_NOTE, NOTE_H1_MISSING, result);
	}
}
