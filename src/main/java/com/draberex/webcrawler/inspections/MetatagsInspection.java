/*
 * Checks each page's meta tags and indexing signals: description length, keywords presence,
 * noindex in the meta robots tag or X-Robots header, and whether the project's robots rules allow
 * the URL.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;

public final class MetatagsInspection extends AbstractInspection{

	public static final String NOTE_BLOCKED_META_ROBOTS = "blocked.meta_robots";
	public static final String NOTE_BLOCKED_XROBOTS = "blocked.xrobots";
	public static final String NOTE_DESCRIPTION_MISSING = "meta.description.missing";
	public static final String NOTE_KEYWORDS_PRESENT = "meta.keywords.present";
	public static final String NOTE_DESCRIPTION_TOO_LONG = "meta.description.too_long";
	public static final String WARN_BLOCKED_ROBOTS_TXT = "blocked.robots_txt";

	@Override
	protected void initialize(){
		codes.add(NOTE_BLOCKED_META_ROBOTS);
		codes.add(NOTE_BLOCKED_XROBOTS);
		codes.add(NOTE_DESCRIPTION_MISSING);
		codes.add(NOTE_KEYWORDS_PRESENT);
		codes.add(NOTE_DESCRIPTION_TOO_LONG);

		columns = new int[]{Constants.DESCRIPTION, Constants.DESCRIPTION_LENGTH, Constants.KEYWORDS, Constants.KEYWORDS_LENGTH, Constants.META_ROBOTS};
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		int l = result.getMetaDescriptionLength();

		// Length 161 is too long, 160 passes, and 0 or below counts as missing; a long description
		// never also counts as missing.
		if(l > 160){
			inspector.fireEvent(Severity.TO_NOTE, NOTE_DESCRIPTION_TOO_LONG, result);
		}else if(l <= 0){
			inspector.fireEvent(Severity.TO_NOTE, NOTE_DESCRIPTION_MISSING, result);
		}

		if(result.getMetaKeywordsLength() > 0){
			inspector.fireEvent(Severity.TO_NOTE, NOTE_KEYWORDS_PRESENT, result);
		}

		String robots = result.getMetaRobots();
		// matches needs the whole string, so the lazy wildcards around the word make it a
		// case-insensitive contains: both noindex, follow and NOINDEX match.
		if(robots != null && robots.matches("(?i).*?noindex.*?")){
			inspector.fireEvent(Severity.TO_NOTE, NOTE_BLOCKED_META_ROBOTS, result);
		}
		if(result.getXrobots().matches("(?i).*?noindex.*?")){
			inspector.fireEvent(Severity.TO_NOTE, NOTE_BLOCKED_XROBOTS, result);
		}

		ProjectBean project = inspector.getProject();
		// Robots rules are checked only when a project and its robots data exist; a disallowed URL
		// is a warning, not a note.
		if(project != null && project.getRobots() != null){
			if(!project.getRobots().isAllowed(result.getUrlAddress())){
				inspector.fireEvent(Severity.WARNING, WARN_BLOCKED_ROBOTS_TXT, result);
			}
		}
	}
}
