/*
 * Warns about iframes on a page, ignoring any whose source text contains one of the fixed filter
 * substrings.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

import java.util.ArrayList;
import java.util.List;

public final class PageContentInspection extends AbstractInspection{
	
	public static final String WARNING_PAGE_IFRAME = "page.iframe";

	@Override
	protected void initialize(){
		codes.add(WARNING_PAGE_IFRAME);

		columns = new int[0];
	}
	
	/**
	 * Substrings matched anywhere in the iframe string; one hit is enough to drop the iframe.
	 */
	private static final String[] IFRAME_FILTER = {
		"facebook.com/plugins/",
		"player.vimeo.com/video/8756693",
		"youtube.com/embed/",
		"vk.com/video_ext.php",
		".doubleclick.net/",
		"/maps.google.",
		"//www.googletagmanager.com/"
	};

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){

		List<String> biframes = result.getIframes();
		if(biframes.isEmpty()){
			return;
		}
		List<String> iframes = new ArrayList<>();
		outer: for(String iframe : biframes){
			for(String filter : IFRAME_FILTER){
				if(iframe.contains(filter)){
					// Jumps to the next iframe, so a filtered one is never added.
					continue outer;
				}
			}
			iframes.add(iframe);
		}
		// If every iframe was filtered out nothing fires; otherwise one warning carries the kept
		// iframes.
		if(iframes.isEmpty()){
			return;
		}
		inspector.fireEvent(Severity.WARNING, WARNING_PAGE_IFRAME, result, iframes);
	}

	@Override
	public boolean hasExtra(){
		return true;
	}
}
