package com.allera.sleepeasy;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;

public class MandalaShow implements Iterable<Integer> {
	// A MandalaShow (i.e, slideshow of mandalas and music)
	// contains an iterator over a list of mandala pictures and a mandala 
	// music track.  A MandalaShow object that has been instantiated correctly 
	// returns a list of mandala picture resource IDs in sequence in which they should be
	// displayed.
	private String music;
	private ArrayList<Integer> pics = new ArrayList<Integer>();
	private ArrayList<String> picNames = new ArrayList<String>();
	
	private boolean instantiated = false;
	private boolean hasMusic = false;
	private boolean hasPics = false;
	
	private ShowsDbAdapter mDbHelper;
	
	// Getter functions.
	String getMusic() {
		return music;
	}
	boolean isValid() {
		return instantiated && hasMusic && hasPics;
	}
	
	@Override
    public Iterator<Integer> iterator() {
		// iterator should iterate over pics.
        return new PicIterator();
    }
	
	
    public Iterator<String> picNameIterator() {
		// iterator should iterate over picNames.
        return new NamesIterator();
    }
	
	// Constructor.
	MandalaShow(String title, Context ctxt) {
		// this assumes that things have already been checked 
		// to make sure these things actually exist
		
		mDbHelper = new ShowsDbAdapter(ctxt);
		mDbHelper.open();
		
		// Presets are checked before the database, so a stored show with a preset's title is never
		// read. Presets count as valid even though setPreset loads nothing.
		if ( MandalaShow.isPreset(title) ) {
			instantiated = true;
			hasMusic = true;
			hasPics = true;
			setPreset(title);
		}
		else if (mDbHelper.exists(title)) {
			instantiated = true;
			
			// Fetch the tuple that contains the music and picture data for this show title.
			Cursor showsCursor = mDbHelper.fetchShow(title);
			
			String musicString = showsCursor.getString(showsCursor.getColumnIndex("music"));
			String picString = showsCursor.getString(showsCursor.getColumnIndex("pics"));
			
			// An empty music or pics column leaves that flag false, so the show is instantiated
			// but not valid.
			if ( !musicString.equals("") ) {
				hasMusic = true;
				setMusic(musicString); 
			}
			
			if ( !picString.equals("") ) { 
				hasPics = true;
				setPicsAndNames(picString);
			}
			
			showsCursor.close();
		}
		mDbHelper.close();
	}
	
	// Set the music/pics to those described by the arguments.
	// Arguments should be comma delimited properly formatted strings as you would find in the database
	void setMusic(String musicString) {
		// musicString assumed to be nonempty
		MusicData tracks = new MusicData();
		music = tracks.getId(musicString);
	}
	
	void setPicsAndNames(String picString) {
		// note picString assumed to be nonempty
		
		ImageData ImDa = new ImageData();
		int beginIndex = 0;
		int endIndex = 0;
		
		// Splits only on ", " (comma then space): "Agape1, Agape2, Ananda" gives three names,
		// while "Agape1,Agape2" stays one name. The loop ends once the last piece runs to the end
		// of the string.
		while (endIndex != picString.length()) {
			endIndex = picString.indexOf(", ", beginIndex);
			if ( endIndex == -1 ) { endIndex = picString.length(); }
			// Each name and its resource ID go in at the same index, so pics and picNames stay
			// parallel.
			String substr = picString.substring(beginIndex, endIndex);
			// add a pic id to the ArrayList
			pics.add( ImDa.getPic(substr) );
			// add name to list
			picNames.add( substr );
			// prepare for the next pic to be on the lookout for
			beginIndex = endIndex + ", ".length();
		}
	}

	
	private void setPreset(String title) {
		// Presets currently load no music or pictures here.
		if ( title.equals("Inner Space") ) { }
		if ( title.equals("Dreamscape") ) { }
		if ( title.equals("Radiant Stars") ) { }
	}
	
	public static String getPresetMusic(String title) {
		String musicString = "";
		if ( title.equals("Inner Space") ) { musicString="Grandeur";}
		if ( title.equals("Dreamscape") ) { musicString="Compassion";}
		if ( title.equals("Radiant Stars") ) { musicString="Starlight";}
		return musicString;
	}
	
	public static String getPresetImages(String title) {
		String picString = "";
		if ( title.equals("Inner Space") ) { picString="Agape1, Agape2, Ananda";}
		if ( title.equals("Dreamscape") ) { picString="Agape1, Agape2, Ananda";}
		return picString;
	}
	
	/**
	 * "Radiant Stars" is not listed here, so isPreset is false for it even though getPresetMusic
	 * has a track for it.
	 */
	public static String[] getPresets() {
		String[] out = {"Inner Space", "Dreamscape"};
		return out;
	}
	
	public static boolean isPreset(String title) {
		boolean out = false;
		String[] s = MandalaShow.getPresets();
		for (int j = 0; j < s.length; j++) {
			out = out || title.equals(s[j]);
		}
		return out;
	}
	
	
	
	
	public class PicIterator implements Iterator<Integer> {
		private Iterator<Integer> ListIterator;
		PicIterator() {
			ListIterator = pics.iterator();
		}
		
		@Override
		public boolean hasNext() {
			return ListIterator.hasNext();
		}
		
		@Override
		public Integer next() {
			return ListIterator.next();	
		}
		
		/**
		 * Removal does nothing, so pics cannot be changed through this iterator.
		 */
		@Override
		public void remove() {
			// make empty.
		}
	}
	

	public class NamesIterator implements Iterator<String> {
		private Iterator<String> ListIterator;
		NamesIterator() {
			ListIterator = picNames.iterator();
		}
		
		@Override
		public boolean hasNext() {
			return ListIterator.hasNext();
		}
		
		@Override
		public String next() {
			return ListIterator.next();	
		}
		
		@Override
		public void remove() {
			// make empty.
		}
	}


}
