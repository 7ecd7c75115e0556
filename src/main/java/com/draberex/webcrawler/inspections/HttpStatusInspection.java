/*
 * Sorts each page by its HTTP status code. 301 raises a note, 302 a warning, and 400 or above an
 * error, each under its own code. The table columns depend on the code. The bad-status error gets
 * the status code and message set in initialize. Every other code, timeout included, gets the
 * status code and redirect location.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

public final class HttpStatusInspection extends AbstractInspection{

	public static final String ERROR_STATUS_BAD = "status.error";
	public static final String ERROR_STATUS_TIMEOUT = "status.timeout";
	public static final String WARNING_STATUS_302_REDIRECT = "status.302";
	public static final String NOTE_STATUS_301_REDIRECT = "status.301";

	public static final int[] columnsRedirect = new int[]{Constants.STATUS_CODE, Constants.REDIRECT_LOCATION};

	@Override
	public int[] getColumns(String code){
		// A null or unknown code falls through to the redirect columns.
		if(ERROR_STATUS_BAD.equals(code)){
			return super.getColumns(code);
		}
		return columnsRedirect;
	}

	@Override
	protected void initialize(){
		columns = new int[]{Constants.STATUS_CODE, Constants.STATUS_MESSAGE};

		codes.add(ERROR_STATUS_BAD);
		codes.add(WARNING_STATUS_302_REDIRECT);
		codes.add(NOTE_STATUS_301_REDIRECT);
		codes.add(ERROR_STATUS_TIMEOUT);
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		int statusCode = result.getStatusCode();
		// Only 301 and 302 are singled out; other codes below 400 fire nothing.
		switch(statusCode){
			case 301:
				inspector.fireEvent(Severity.TO_NOTE, NOTE_STATUS_301_REDIRECT, result);
				break;
			case 302:
				inspector.fireEvent(Severity.WARNING, WARNING_STATUS_302_REDIRECT, result);
				break;
			default:
				// For example, 404 and 503 both land here and raise the same error.
				if(statusCode >= 400){
					inspector.fireEvent(Severity.ERROR, ERROR_STATUS_BAD, result);
				}
		}
	}

	@Override
	public boolean isEssential(){
		return true;
	}
}
