package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.misc.Severity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups status-200 pages by title, by title plus headers and by meta description, then reports
 * groups with more than one page once every page has been seen.
 */
public class DuplicatesInspection extends AbstractInspection {
    public final static String ERROR_TITLE_DUPLICATE = "title.duplicate";
    public final static String ERROR_PAGE_DUPLICATE = "page.duplicate";
    public final static String WARNING_DESCRIPTION_DUPLICATE = "meta.description.duplicate";

    @Override
    protected void initialize() {
        codes.add(ERROR_PAGE_DUPLICATE);
        codes.add(ERROR_TITLE_DUPLICATE);
        codes.add(WARNING_DESCRIPTION_DUPLICATE);
        columns = new int[]{5, 11, 13, 15, 7};
    }

    /**
     * These lists persist across inspect calls and are cleared in beginAnalysis, so one instance
     * serves one analysis at a time.
     */
    private final Map<String, List<ResultBean>> titleCache = new HashMap<>();
    private final Map<String, List<ResultBean>> titleHeadersCache = new HashMap<>();
    private final Map<String, List<ResultBean>> descriptionCache = new HashMap<>();

    public void addToCache(String slug, ResultBean bean, Map<String, List<ResultBean>> cache) {
        // Null or empty keys are never grouped, so pages lacking a title or description are never
        // reported as duplicates of each other.
        if (slug == null || slug.length() == 0) {
            return;
        }
        List<ResultBean> beans = cache.get(slug);
        if (beans == null) {
            beans = new LinkedList<>();
            cache.put(slug, beans);
        }
        beans.add(bean);
    }

    @Override
    public void inspect(ResultBean result, InspectorBean config) {
        if (result.getStatusCode() != 200) {
            return;
        }
        // Titles are trimmed before grouping, so "Home" and " Home " share a key; getTitle must
        // not return null.
        String trimmedTitle = result.getTitle().trim();
        addToCache(trimmedTitle, result, titleCache);
        // The ';' keeps this key non-empty, so pages with an empty title but equal H1 and H2 still
        // form a group.
        StringBuilder sb = new StringBuilder(trimmedTitle).append(';');
        sb.append(result.getH1()).append(result.getH2());
        String slug = sb.toString();
        addToCache(slug, result, titleHeadersCache);
        // Descriptions are grouped untrimmed, unlike titles.
        addToCache(result.getMetaDescription(), result, descriptionCache);
    }

    @Override
    public void beginAnalysis(InspectorBean config) {
        // Clearing here keeps groups from a previous analysis out of the next one.
        titleCache.clear();
        titleHeadersCache.clear();
        descriptionCache.clear();
    }

    @Override
    public void finishAnalysis(InspectorBean config) {
        for (Map.Entry<String, List<ResultBean>> entry: titleCache.entrySet()) {
            checkDuplicateBeans(config, entry.getValue(), Severity.ERROR, ERROR_TITLE_DUPLICATE);
        }

        for (Map.Entry<String, List<ResultBean>> entry: titleHeadersCache.entrySet()) {
            List<ResultBean> beans = entry.getValue();
            config.getProject().getConfig();
            // Title-plus-headers groups always use the plain rule, whatever the smart-duplicates
            // setting.
            processDumbDuplicates(config, beans, Severity.ERROR, ERROR_PAGE_DUPLICATE);
        }

        for (Map.Entry<String, List<ResultBean>> entry: descriptionCache.entrySet()) {
            checkDuplicateBeans(config, entry.getValue(), Severity.WARNING, WARNING_DESCRIPTION_DUPLICATE);
        }
    }

    private void checkDuplicateBeans(InspectorBean config, List<ResultBean> beans, Severity severity, String code) {
        ConfigBean contextConfig = config.getProject().getConfig();
        if (contextConfig.isSmartDuplicates()) {
            processSmartDuplicates(config, beans, severity, code);
        } else {
            processDumbDuplicates(config, beans, severity, code);
        }
    }

    /**
     * Filters the group in place, then fires once per remaining page with the whole group.
     * Example: A, B, C where B names A as canonical leaves B and C, each reported with [B, C].
     */
    private void processDumbDuplicates(InspectorBean config, List<ResultBean> beans, Severity severity, String code) {
        filterBeans(beans);
        // A single page left after filtering is not a duplicate.
        if (beans.size() < 2) {
            return;
        }
        for (ResultBean r: beans) {
            config.fireEvent(severity, code, r, beans);
        }
    }

    /**
     * Each page is reported with the other group members, except those linked to it by a canonical
     * URL in either direction. Example: A, B, C where B names A as canonical gives A [C], B [C], C
     * [A, B].
     */
    private void processSmartDuplicates(InspectorBean config, List<ResultBean> beans, Severity severity, String code) {
        for (ResultBean r: beans) {
            Iterator<ResultBean> iterator = beans.iterator();
            List<ResultBean> rBeans = new LinkedList<>();
            while (iterator.hasNext()) {
                ResultBean r2 = iterator.next();
                if (r2 == r) {
                    continue;
                }
                // Exact, case-sensitive comparison; a null URL address here throws.
                if (r.getUrlAddress().equals(r2.getCanonicalUrl()) || r2.getUrlAddress().equals(r.getCanonicalUrl())) {
                    continue;
                }
                rBeans.add(r2);
            }
            // A page with no remaining peers fires nothing.
            if (!rBeans.isEmpty()) {
                config.fireEvent(severity, code, r, rBeans);
            }
        }
    }

    // Drops pages that some page in the group names as its canonical URL.
    private void filterBeans(List<ResultBean> beans) {
        Set<String> canonicalUrls = new HashSet<>();
        for (ResultBean bean: beans) {
            String cu = bean.getCanonicalUrl();
            if (cu != null && !cu.isEmpty()) {
                canonicalUrls.add(cu);
            }
        }
        Iterator<ResultBean> iterator = beans.iterator();
        while (iterator.hasNext()) {
            ResultBean bean = iterator.next();
            if (canonicalUrls.contains(bean.getUrlAddress())) {
                iterator.remove();
            }
        }
    }

    @Override
    public boolean hasExtra() {
        return true;
    }
}
