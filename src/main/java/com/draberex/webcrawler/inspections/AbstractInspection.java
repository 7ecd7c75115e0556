/*
 * Base for page inspections: the constructor runs initialize so each subclass registers its
 * finding codes and report columns, inspect is called per page, and beginAnalysis and
 * finishAnalysis are empty hooks around a run.
 */
package com.draberex.webcrawler.inspections;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractInspection{
	
	protected Set<String> codes = new HashSet<>();
	protected int[] columns;
	
	protected AbstractInspection(){
		// initialize runs here, before any subclass field initializers, so an override may only
		// rely on fields of this class such as codes.
		initialize();
	}
	
	protected void initialize(){
		columns = new int[]{};
	}

	public void beginAnalysis(InspectorBean inspector){
	}
	
	public abstract void inspect(ResultBean result, InspectorBean inspector);

	public void finishAnalysis(InspectorBean inspector){		
	}
	
	public int[] getColumns(){
		return columns;
	}

	public int[] getColumns(String code){
		return getColumns();
	}
	
	public boolean isSupported(String code){
		return codes.contains(code);
	}
	
	public boolean isEssential(){
		return false;
	}
	
	public Set<String> getSupportedCodes(){
		return codes;
	}
	
	public boolean hasExtra(){
		return false;
	}
}
