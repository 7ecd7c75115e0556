package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

/**
 * Notes whether a page's canonical URL points to itself or elsewhere.
 */
public class RelCanonicalInspection extends AbstractInspection {

    public static final String NOTE_REL_CANONICAL_SAME = "page.rel_canonical_same";
    public static final String NOTE_REL_CANONICAL_DIFFERENT = "page.rel_canonical_different";

    @Override
    protected void initialize() {
        codes.add(NOTE_REL_CANONICAL_SAME);
        codes.add(NOTE_REL_CANONICAL_DIFFERENT);
        columns = new int[]{19};
    }

    @Override
    public void inspect(ResultBean result, InspectorBean context) {
        String canonical = result.getCanonicalUrl();
        // Pages without a canonical URL get neither note.
        if (canonical == null || canonical.isEmpty()) {
            return;
        }
        // Case-insensitive, unlike the exact match DuplicatesInspection uses for canonical links.
        if (canonical.equalsIgnoreCase(result.getUrlAddress())) {
            context.fireEvent(Severity.TO_NOTE, NOTE_REL_CANONICAL_SAME, result);
        } else {
            context.fireEvent(Severity.TO_NOTE, NOTE_REL_CANONICAL_DIFFERENT, result);
        }
    }
}
