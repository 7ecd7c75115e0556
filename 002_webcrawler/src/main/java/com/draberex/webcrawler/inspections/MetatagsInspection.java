package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

/**
 * Notes meta-tag problems and warns when robots.txt disallows the page.
 */
public class MetatagsInspection extends AbstractInspection {
    public static final String NOTE_BLOCKED_META_ROBOTS = "blocked.meta_robots";
    public static final String NOTE_BLOCKED_XROBOTS = "blocked.xrobots";
    public static final String NOTE_DESCRIPTION_MISSING = "meta.description.missing";
    public static final String NOTE_KEYWORDS_PRESENT = "meta.keywords.present";
    public static final String NOTE_DESCRIPTION_TOO_LONG = "meta.description.too_long";
	public static final String WARN_BLOCKED_ROBOTS_TXT = "blocked.robots_txt";

	@Override
    protected void initialize() {
        codes.add(NOTE_BLOCKED_META_ROBOTS);
        codes.add(NOTE_BLOCKED_XROBOTS);
        codes.add(NOTE_DESCRIPTION_MISSING);
        codes.add(NOTE_KEYWORDS_PRESENT);
        codes.add(NOTE_DESCRIPTION_TOO_LONG);
        columns = new int[]{7, 8, 9, 10, 17};
    }

    @Override
    public void inspect(ResultBean result, InspectorBean context) {
        if (result.getMetaDescriptionLength() <= 0) {
            context.fireEvent(Severity.TO_NOTE, NOTE_DESCRIPTION_MISSING, result);
        }
        if (result.getMetaKeywordsLength() > 0) {
            context.fireEvent(Severity.TO_NOTE, NOTE_KEYWORDS_PRESENT, result);
        }
        // Lengths from 1 to 160 raise no note; 161 and up do.
        if (result.getMetaDescriptionLength() > 160) {
            context.fireEvent(Severity.TO_NOTE, NOTE_DESCRIPTION_TOO_LONG, result);
        }
        String metaRobots = result.getMetaRobots();
        // matches needs the whole string to fit, so this means "contains noindex" ignoring case;
        // without DOTALL, a line break before "noindex" prevents a match.
        if (metaRobots != null && metaRobots.matches("(?i).*?noindex.*?")) {
            context.fireEvent(Severity.TO_NOTE, NOTE_BLOCKED_META_ROBOTS, result);
        }
        // Unlike meta robots, this value is not null-checked and must be non-null.
        if (result.getXrobots().matches("(?i).*?noindex.*?")) {
            context.fireEvent(Severity.TO_NOTE, NOTE_BLOCKED_XROBOTS, result);
        }
		ProjectBean project = context.getProject();
		// The robots.txt check is skipped when no project or no parsed robots rules are present.
		if (project != null) {
			if (project.getRobots() != null) {
				if (!project.getRobots().isAllowed(result.getUrlAddress())) {
					context.fireEvent(Severity.WARNING, WARN_BLOCKED_ROBOTS_TXT, result);
				}
			}
		}
	}
}
