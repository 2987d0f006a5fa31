/*
 * Holds the fixed set of voice-track titles and each one's drawable, filled once by the
 * constructor; EditImages iterates the titles to offer choices and looks each one up for its
 * picture.
 */
package com.allera.sleepeasy;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps the voice-track titles that CustomPlaylist knows to their pictures. TreeMap makes iteration
 * alphabetical by title. getPic returns null for an unknown title.
 */
public class ImageData implements Iterable<String> {
	
	private SortedMap<String, Integer> Data = new TreeMap<String, Integer>();
	
	public ImageData() { init(); }
	
	public Integer getPic(String trackTitle) {
		return Data.get(trackTitle);
	}
	
	public Iterator<String> iterator() { return Data.keySet().iterator(); }
	
	private void init() {
		 // Keys are matched exactly, padding included, against the titles saved in a playlist's
		 // pics column, so editing one here leaves saved playlists with a title getPic does not
		 // find.
		 Data.put("Put Away the Day     (2:40)", R.drawable.hillsstarsmoon36);
         Data.put("Belly Breathing      (5:36)", R.drawable.shootingstar36);
         Data.put("Sleep Affirmations   (2:40)", R.drawable.auroraborealismoon90);
         Data.put("Relax into Sleep    (13:08)", R.drawable.moonandgrass36);
         Data.put("Breath Awareness     (9:03)", R.drawable.greenmoon36);
         Data.put("Darkness Meditation (10:10)", R.drawable.moonbehindhills36);
         Data.put("Autogenic Relax     (14:33)", R.drawable.yellowmoon36);
         Data.put("Wee Hours Rescue     (4:01)", R.drawable.citynight36);
         Data.put("Relax into Bed       (3:12)", R.drawable.brightstar36);
	}
}
