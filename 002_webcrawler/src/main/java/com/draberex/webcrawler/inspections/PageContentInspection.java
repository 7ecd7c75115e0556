package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Warns about iframes on a page, ignoring known embed and tracking sources.
 */
public class PageContentInspection extends AbstractInspection {

    public static final String WARNING_PAGE_IFRAME = "page.iframe";

    @Override
    protected void initialize() {
        codes.add(WARNING_PAGE_IFRAME);
        // Empty column array: this inspection shows no extra result columns.
        columns = new int[0];
    }

    @Override
    public void inspect(ResultBean result, InspectorBean context) {
        // Working on a copy leaves the result's own iframe list intact while entries are removed.
        List<String> iframes = new LinkedList<>(result.getLstIframes());
        Iterator<String> iterator = iframes.iterator();
        while (iterator.hasNext()) {
            String src = iterator.next();
            if (src.contains("facebook.com/plugins/")) {
                iterator.remove();
                continue;
            }
            // Only this one specific video path is ignored, not every player.vimeo.com embed.
            if (src.contains("player.vimeo.com/video/8756693")) {
                iterator.remove();
                continue;
            }
            if (src.contains("youtube.com/embed/")) {
                iterator.remove();
                continue;
            }
            if (src.contains("vk.com/video_ext.php")) {
                iterator.remove();
                continue;
            }
            if (src.contains(".doubleclick.net/")) {
                iterator.remove();
                continue;
            }
            if (src.contains("/maps.google.")) {
                iterator.remove();
                continue;
            }
            if (src.contains("//www.googletagmanager.com/")) {
                iterator.remove();
            }
        }
        // An event fires only when unlisted iframes remain, and it carries them.
        if (!iframes.isEmpty()) {
            context.fireEvent(Severity.WARNING, WARNING_PAGE_IFRAME, result, iframes);
        }
    }

    @Override
    public boolean hasExtra() {
        return true;
    }

}
