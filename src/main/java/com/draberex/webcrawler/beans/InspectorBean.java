/*
 * Runs a fixed set of page inspections over crawl results and passes each finding to registered
 * listeners as an InspectionEvent. A static registry, filled once when the class loads, keeps the
 * inspections in registration order and maps each supported code to its inspection; getColumns and
 * hasExtra use that map for per-code answers. beginAnalysis and finishAnalysis forward to every
 * inspection around the per-URL inspect calls, and inspections report back by calling fireEvent on
 * this instance. The project must be set before inspect receives a null result, because timeout
 * counts are read from it.
 */
package com.draberex.webcrawler.beans;

import com.draberex.webcrawler.events.InspectionEvent;
import com.draberex.webcrawler.events.InspectionListener;
import com.draberex.webcrawler.inspections.AbstractInspection;
import com.draberex.webcrawler.inspections.BadLinksInspection;
import com.draberex.webcrawler.inspections.DuplicatesInspection;
import com.draberex.webcrawler.inspections.HeadersInspection;
import com.draberex.webcrawler.inspections.HttpStatusInspection;
import com.draberex.webcrawler.inspections.MetatagsInspection;
import com.draberex.webcrawler.inspections.PageContentInspection;
import com.draberex.webcrawler.inspections.RelCanonicalInspection;
import com.draberex.webcrawler.inspections.TitleInspection;
import com.draberex.webcrawler.inspections.Severity;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class InspectorBean {

    /**
     * Writable fixed-size List view over an int array, letting getColumns pass an inspection's
     * int[] to Set.addAll; set writes through to the array, while add and remove keep
     * AbstractList's UnsupportedOperationException.
     */
    public class IntegerListWrap extends AbstractList<Integer> {

        int[] data;

        public IntegerListWrap(int... data) {
            this.data = data;
        }

        @Override
        public Integer get(int index) {
            return data[index];
        }

        @Override
        public Integer set(int index, Integer element) {
            int r = data[index];
            data[index] = element;
            return r;
        }

        @Override
        public int size() {
            return data.length;
        }
    }

    public static final List<AbstractInspection> inspections = new LinkedList<>();
    /**
     * Static and shared by all instances; if two inspections claim the same code, the one
     * registered later wins.
     */
    public static final Map<String, AbstractInspection> inspectionCache = new HashMap<>();
    private ProjectBean project;

    public ProjectBean getProject() {
        return project;
    }

    public void setProject(ProjectBean project) {
        this.project = project;
    }

    public static void registerInspection(AbstractInspection inspection) {
        inspections.add(inspection);
        for (String code : inspection.getSupportedCodes()) {
            inspectionCache.put(code, inspection);
        }
    }

    public void inspect(String url, ResultBean bean) {
        // A null result means nothing was fetched, and an error fires only once the URL has timed
        // out more than twice. Counts 1 and 2 stay silent and 3 reports status.timeout, matching
        // ProjectBean.timedOut, which stops re-queuing at the third timeout.
        if (bean == null) {
            if (project.countTimeouts(url) > 2) {
                // No result was fetched, so report the timeout against a placeholder for the URL
                ResultBean timedOut = new ResultBean();
                timedOut.setUrlAddress(url);
                this.fireEvent(Severity.ERROR, "status.timeout", timedOut);
            }
            return;
        }
        for (AbstractInspection ai : inspections) {
            // Results with status 300 or above get only the inspections marked essential; e.g. a
            // 404 page skips the others while a 200 page runs them all.
            if (bean.getStatusCode() < 300 || ai.isEssential()) {
                ai.inspect(bean, this);
            }
        }
    }
    private EventListenerList eventListeners = new EventListenerList();

    static {
        registerInspection(new TitleInspection());
        registerInspection(new HeadersInspection());
        registerInspection(new HttpStatusInspection());
        registerInspection(new BadLinksInspection());
        registerInspection(new MetatagsInspection());
        registerInspection(new RelCanonicalInspection());
        registerInspection(new DuplicatesInspection());
        registerInspection(new PageContentInspection());
    }

    public void beginAnalysis() {
        for (AbstractInspection i : inspections) {
            i.beginAnalysis(this);
        }
    }

    public void finishAnalysis() {
        for (AbstractInspection i : inspections) {
            i.finishAnalysis(this);
        }
    }

    private void fireEvent(InspectionEvent event) {
        // Listeners are copied to an array first, so a listener added or removed during delivery
        // does not change this round.
        InspectionListener[] listeners = eventListeners.getListeners(InspectionListener.class);
        for (InspectionListener l : listeners) {
            l.onInspectionCompleted(event);
        }
    }

    public void fireEvent(Severity severity, String code, ResultBean bean) {
        InspectionEvent event = new InspectionEvent(new InspectionResultBean(severity, code, bean.getUrlAddress()), bean);
        fireEvent(event);
    }

    public void fireEvent(Severity severity, String code, ResultBean bean, Object attachment) {
        InspectionEvent event = new InspectionEvent(new InspectionResultBean(severity, code, bean.getUrlAddress()), bean, attachment);
        fireEvent(event);
    }

    public void addInspectionListener(InspectionListener listener) {
        eventListeners.add(InspectionListener.class, listener);
    }

    public void removeInspectionListener(InspectionListener listener) {
        eventListeners.remove(InspectionListener.class, listener);
    }

    public int[] getColumns(String code) {
        // The code everything merges every inspection's columns, each column once; the result
        // follows HashSet order and is not sorted.
        if (code.equalsIgnoreCase("everything")) {
            Set<Integer> columns = new HashSet<>();
            for (AbstractInspection i : inspections) {
                columns.addAll(new IntegerListWrap(i.getColumns()));
            }
            Object[] out2 = columns.toArray();
            int[] out = new int[out2.length];
            for (int i = 0; i < out2.length; i++) {
                if (out2[i] instanceof Integer) {
                    out[i] = (int)out2[i];
                }
            }
            return out;
        }
        AbstractInspection inspection = inspectionCache.get(code);
        if (inspection != null) {
            return inspection.getColumns(code);
        }
        // Unknown codes yield an empty array rather than null.
        return new int[0];
    }

    public boolean hasExtra(String code) {
        AbstractInspection inspection = inspectionCache.get(code);
        return inspection != null && inspection.hasExtra();
    }
}
