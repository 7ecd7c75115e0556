/*
 * Grades a page title by its length and raises at most one event per page: an error when the title
 * is missing, and a warning when it is too short or too long.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

public final class TitleInspection extends AbstractInspection{

	public static final String WARNING_TITLE_TOO_LONG = "title.too_long";
	public static final String WARNING_TITLE_TOO_SHORT = "title.too_short";
	public static final String ERROR_TITLE_MISSING = "title.missing";

	@Override
	protected void initialize(){
		columns = new int[]{Constants.TITLE, Constants.TITLE_LENGTH};

		codes.add(WARNING_TITLE_TOO_LONG);
		codes.add(WARNING_TITLE_TOO_SHORT);
		codes.add(ERROR_TITLE_MISSING);
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		int l = result.getTitleLength();

		// Length 0 or less is missing, 1 to 10 is too short, 70 or more is too long, and 11 to 69
		// passes.
		if(l <= 10){
			// The missing case is split off inside the short branch, so an empty title never also
			// counts as short.
			if(l <= 0){
				inspector.fireEvent(Severity.ERROR, ERROR_TITLE_MISSING, result);
			}else{
				inspector.fireEvent(Severity.WARNING, WARNING_TITLE_TOO_SHORT, result);
			}
		}else if(l >= 70){
			inspector.fireEvent(Severity.WARNING, WARNING_TITLE_TOO_LONG, result);
		}
	}
}
