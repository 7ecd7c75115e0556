package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

/**
 * Checks title length; at most one event fires per page.
 */
public class TitleInspection extends AbstractInspection {
    public static final String WARNING_TITLE_TOO_LONG = "title.too_long";
    public static final String WARNING_TITLE_TOO_SHORT = "title.too_short";
    public static final String ERROR_TITLE_MISSING = "title.missing";

    @Override
    protected void initialize() {
        columns = new int[]{5, 6};
        codes.add(WARNING_TITLE_TOO_LONG);
        codes.add(WARNING_TITLE_TOO_SHORT);
        codes.add(ERROR_TITLE_MISSING);
    }

    @Override
    public void inspect(ResultBean result, InspectorBean config) {
        // Length 0 or less is an error; 1 to 10 is too short; 11 to 69 passes; 70 and up is too
        // long.
        if (result.getTitleLength() <= 0) {
            config.fireEvent(Severity.ERROR, ERROR_TITLE_MISSING, result);
        } else if (result.getTitleLength() <= 10) {
            config.fireEvent(Severity.WARNING, WARNING_TITLE_TOO_SHORT, result);
        } else if (result.getTitleLength() >= 70) {
            config.fireEvent(Severity.WARNING, WARNING_TITLE_TOO_LONG, result);
        }
    }
}
