/*
 * Finds pages that share a title, a title plus H1 and H2 text, or a meta description. Pages are
 * grouped into three caches as they are inspected, and finishAnalysis reports every group
 * afterwards, so beginAnalysis must run before the pages and finishAnalysis after them. Title and
 * description groups use the smart or plain check chosen by the project config; the
 * title-plus-headers groups always use the plain check.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DuplicatesInspection extends AbstractInspection{

	public static final String ERROR_TITLE_DUPLICATE = "title.duplicate";
	public static final String ERROR_PAGE_DUPLICATE = "page.duplicate";
	public static final String WARNING_DESCRIPTION_DUPLICATE = "meta.description.duplicate";

	@Override
	protected void initialize(){
		codes.add(ERROR_PAGE_DUPLICATE);
		codes.add(ERROR_TITLE_DUPLICATE);
		codes.add(WARNING_DESCRIPTION_DUPLICATE);

		columns = new int[]{Constants.TITLE, Constants.H1, Constants.H2, Constants.H3, Constants.DESCRIPTION};
	}
	
	/**
	 * Each cache maps a key to the pages sharing it, in inspection order.
	 */
	private final Map<String, List<ResultBean>> titleCache = new HashMap<>();
	private final Map<String, List<ResultBean>> titleHeadersCache = new HashMap<>();
	private final Map<String, List<ResultBean>> descriptionCache = new HashMap<>();
	
	/**
	 * Null or empty keys are ignored, so pages without a title or description never count as
	 * duplicates of each other. Pages are inspected on several crawl threads at once, so adding is
	 * synchronized.
	 */
	public synchronized void addToCache(String title, ResultBean bean, Map<String, List<ResultBean>> cache){
		if(title == null || title.length()==0){
			return;
		}
		List<ResultBean> beans = cache.get(title);
		if(beans == null){
			beans = new LinkedList<>();
			cache.put(title, beans);
		}
		beans.add(bean);
	}

	@Override
	public void inspect(ResultBean result, InspectorBean inspector){
		// Only pages answered with status 200 enter the caches.
		if(result.getStatusCode() != 200){
			return;
		}
		String title = result.getTitle().trim();

		addToCache(title, result, titleCache);
		// Key example: title Home, H1 Welcome, H2 News gives Home;WelcomeNews. The semicolon keeps
		// the key non-empty, so every 200 page lands in this cache.
		StringBuilder buf = new StringBuilder(title).append(';').append(result.getH1()).append(result.getH2());
		addToCache(buf.toString(), result, titleHeadersCache);
		addToCache(result.getMetaDescription(), result, descriptionCache);		
	}

	@Override
	public void beginAnalysis(InspectorBean inspector){
		// Cleared so groups from an earlier run do not mix into this one.
		titleCache.clear();
		titleHeadersCache.clear();
		descriptionCache.clear();
	}

	@Override
	public void finishAnalysis(InspectorBean inspector){
		for(Map.Entry<String, List<ResultBean>> e : titleCache.entrySet()){
			checkDuplicateBeans(inspector, e.getValue(), Severity.ERROR, ERROR_TITLE_DUPLICATE);
		}
		for(Map.Entry<String, List<ResultBean>> e : titleHeadersCache.entrySet()){
			// page duplicates always use the plain check
			processDumbDuplicates(inspector, e.getValue(), Severity.ERROR, ERROR_PAGE_DUPLICATE);
		}
		for(Map.Entry<String, List<ResultBean>> e : descriptionCache.entrySet()){
			checkDuplicateBeans(inspector, e.getValue(), Severity.WARNING, WARNING_DESCRIPTION_DUPLICATE);
		}
	}
	
	private void checkDuplicateBeans(InspectorBean inspector, List<ResultBean> beans, Severity severity, String code){
		ConfigBean config = inspector.getProject().getConfig();
		if(config.isSmartDuplicates()){
			processSmartDuplicates(inspector, beans, severity, code);
		}else{
			processDumbDuplicates(inspector, beans, severity, code);
		}
	}

	private void processDumbDuplicates(InspectorBean inspector, List<ResultBean> beans, Severity severity, String code){
		// Filtering runs before the size check. Example: page A and page B with canonical A; A is
		// dropped, one page remains, so nothing fires.
		filterBeans(beans);
		
		if(beans.size() < 2){
			return;
		}
		// Each remaining page gets its own event carrying the whole group, itself included.
		for(ResultBean bean : beans){
			inspector.fireEvent(severity, code, bean, beans);
		}
	}

	private void processSmartDuplicates(InspectorBean inspector, List<ResultBean> beans, Severity severity, String code){
		// Pairs where either page names the other as canonical are not counted. Example: A, B with
		// canonical A, and C: A is reported with [C], B with [C], C with [A, B]. Unlike the plain
		// check, the list excludes the reported page.
		for(ResultBean j : beans){
			final Iterator<ResultBean> it = beans.iterator();
			List<ResultBean> same = new LinkedList<>();
			while(it.hasNext()){
				ResultBean k = it.next();
				if(j == k){
					continue;
				}
				if(j.getUrlAddress().equals(k.getCanonicalUrl())){
					continue;
				}
				if(k.getUrlAddress().equals(j.getCanonicalUrl())){
					continue;
				}
				same.add(k);
			}
			if(!same.isEmpty()){
				inspector.fireEvent(severity, code, j, same);
			}
		}
	}
	
	/**
	 * Drops beans whose URL is another bean's canonical target; a page naming itself as canonical
	 * stays. The cached list itself is edited in place.
	 */
	private void filterBeans(List<ResultBean> beans){
		// Collects canonical targets that point elsewhere; empty or self-referencing values are
		// skipped.
		Set<String> canonicalUrls = new HashSet<>();
		for(ResultBean bean : beans){
			String cu = bean.getCanonicalUrl();
			if(cu != null && !cu.isEmpty() && !cu.equals(bean.getUrlAddress())){
				canonicalUrls.add(cu);
			}
		}
		Iterator<ResultBean> iterator = beans.iterator();
		while(iterator.hasNext()){
			ResultBean bean = iterator.next();
			if(canonicalUrls.contains(bean.getUrlAddress())){
				iterator.remove();
			}
		}
	}

	@Override
	public boolean hasExtra(){
		return true;
	}
}
