package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

/**
 * Notes pages that have no H1 heading.
 */
public class HeadersInspection extends AbstractInspection {
    public static final String NOTE_H1_MISSING = "h1.missing";

    @Override
    protected void initialize() {
        columns = new int[] {11, 12, 13, 14, 15, 16};
        codes.add(NOTE_H1_MISSING);
    }

    @Override
    public void inspect(ResultBean result, InspectorBean context) {
        // Zero or a negative length both count as missing.
        if (result.getH1Length() <= 0) {
            context.fireEvent(Severity.TO_NOTE, NOTE_H1_MISSING, result);
        }
    }
}
