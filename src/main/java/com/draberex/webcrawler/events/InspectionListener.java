/*
 * Callback notified with an InspectionEvent when an inspection completes.
 */
package com.draberex.webcrawler.events;

import java.util.EventListener;

public interface InspectionListener extends EventListener{
	
	public void onInspectionCompleted(InspectionEvent evt);
}
