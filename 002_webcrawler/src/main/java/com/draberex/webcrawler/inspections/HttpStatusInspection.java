package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

/**
 * Reports error statuses and 301/302 redirects; other 3xx codes produce nothing.
 */
public class HttpStatusInspection extends AbstractInspection {
    public static final String ERROR_STATUS_BAD = "status.error";
    public static final String WARNING_STATUS_302_REDIRECT = "status.302";
    public static final String NOTE_STATUS_301_REDIRECT = "status.301";
	public static final String ERROR_STATUS_TIMEOUT = "status.timeout";
	public static final int[] columnsRedirect = {3, 25};

    @Override
    public int[] getColumns(String code) {
        if (ERROR_STATUS_BAD.equals(code)) {
            return super.getColumns(code);
        }
        return columnsRedirect;
    }

    @Override
    protected void initialize() {
        columns = new int[]{3, 4};
        codes.add(ERROR_STATUS_BAD);
        codes.add(WARNING_STATUS_302_REDIRECT);
        codes.add(NOTE_STATUS_301_REDIRECT);
        codes.add(ERROR_STATUS_TIMEOUT);
    }

    @Override
    public void inspect(ResultBean result, InspectorBean context) {
        // The checks are independent, but a status matches at most one of them.
        if (result.getStatusCode() >= 400) {
            context.fireEvent(Severity.ERROR, ERROR_STATUS_BAD, result);
        }
        if (result.getStatusCode() == 302) {
            context.fireEvent(Severity.WARNING, WARNING_STATUS_302_REDIRECT, result);
        }
        if (result.getStatusCode() == 301) {
            context.fireEvent(Severity.TO_NOTE, NOTE_STATUS_301_REDIRECT, result);
        }

    }

    @Override
    public boolean isEssential() {
        return true;
    }
}
