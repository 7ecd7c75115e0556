package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

import java.util.LinkedList;
import java.util.List;

/**
 * Flags a page when any of its outgoing links came back with a client or server error status.
 */
public class BadLinksInspection extends AbstractInspection {
    public final static String ERROR_LINKS_BROKEN = "links.broken";

    @Override
    protected void initialize() {
        columns = new int[]{21, 21};
        codes.add(ERROR_LINKS_BROKEN);
    }

    @Override
    public void inspect(ResultBean result, InspectorBean config) {
        List<AnchorBean> outLinks = result.getLstOutgoingLinks();
        List<AnchorBean> brokenLinks = new LinkedList<>();
        for (AnchorBean a: outLinks) {
            // Only codes of 400 and up count; 0, negative and 3xx codes pass.
            if (a.getResponseCode() >= 400) {
                brokenLinks.add(a);
            }
        }
        // One event per page, carrying every broken link found on it.
        if (!brokenLinks.isEmpty()) {
            config.fireEvent(Severity.ERROR, ERROR_LINKS_BROKEN, result, brokenLinks);
        }
    }

    @Override
    public boolean hasExtra() {
        return true;
    }
}
