/*
 * Notes, for each page with a canonical URL, whether it points to the page itself or elsewhere.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

public final class RelCanonicalInspection extends AbstractInspection{

	public static final String NOTE_REL_CANONICAL_SAME = "page.rel_canonical_same";
	public static final String NOTE_REL_CANONICAL_DIFFERENT = "page.rel_canonical_different";

	@Override
	protected void initialize(){
		codes.add(NOTE_REL_CANONICAL_SAME);
		codes.add(NOTE_REL_CANONICAL_DIFFERENT);

		columns = new int[]{Constants.CANONICAL_URL};
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		String canonical = result.getCanonicalUrl();
		// Null or empty canonical means no finding.
		if(canonical == null || canonical.isEmpty()){
			return;
		}
		inspector.fireEvent(Severity.TO_NOTE, canonical.equalsIgnoreCase(result.getUrlAddress()) ? NOTE_REL_CANONICAL_SAME : NOTE_REL_CANONICAL_DIFFERENT, result);
	}

}
