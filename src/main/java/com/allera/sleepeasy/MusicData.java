/*
 * Maps eight track titles to .ogg paths in a TreeMap, so iteration yields titles in sorted key
 * order, not insertion order; getId returns the path for a title, or null for a title not listed.
 */
package com.allera.sleepeasy;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicData implements Iterable<String> {
	
	private SortedMap<String, String> Data = new TreeMap<String, String>();
	
	public MusicData() { init(); }
	
	public String getId(String trackTitle) {
		return Data.get(trackTitle);
	}
	
	public Iterator<String> iterator() { return Data.keySet().iterator(); }
	
	private void init() {
		 Data.put("Music 1", "/sleepmp3/music1.ogg");
         Data.put("Music 2", "/sleepmp3/music2.ogg");
         Data.put("Music 3", "/sleepmp3/music3.ogg");
         Data.put("Ocean", "/sleepmp3/ocean.ogg");
         Data.put("Rain", "/sleepmp3/rain.ogg");
         Data.put("Brook", "/sleepmp3/stream.ogg");
         Data.put("Lake", "/sleepmp3/lake.ogg");
         Data.put("Surf", "/sleepmp3/surf.ogg");
	}
}
