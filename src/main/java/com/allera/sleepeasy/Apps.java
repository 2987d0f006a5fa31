package com.allera.sleepeasy;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps app names to their store pages. LinkedHashMap keeps iteration in the order written.
 */
public class Apps implements Iterable<String> {
	
	private Map<String, String> Data = new LinkedHashMap<String, String>();
	
	public Apps() { init(); }
	
	public String getUrl(String appName) {
		return Data.get(appName);
	}
	
	public Iterator<String> iterator() { return Data.keySet().iterator(); }
	
	private void init() {
		 Data.put("Rate this app", "https://play.google.com/store/apps/details?id=com.allera.sleepeasy");
         Data.put("More apps", "https://play.google.com/store/search?q=com.allera");
	}
}
