/*
 * Picks one Strings table for the device's default locale and caches it in a static field. The
 * static map ties "language_COUNTRY" keys to table classes. getStrings builds the matching class
 * once and falls back to en_US.
 */
package com.peldelix.sdk.strings;

import com.peldelix.sdk.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Localisation {
	
	private static HashMap<String,Class<? extends Strings>> languages;
	private static Strings strings;
	
	static {
		languages = new HashMap<String,Class<? extends Strings>>();
		languages.put("en_US",en_US.class);
		languages.put("es_ES", es_ES.class);
		// More languages here
	}
	
	/**
	 * Joins with a hyphen, giving e.g. "en-US", so this code never matches the underscore keys in
	 * languages.
	 */
	public static String getLanguageCode(){
		return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
	}

	public static Strings getStrings(){
		
		if (strings == null){
			
			String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
			
			Log.i("Strings","Locale: "+locale);
			Class<? extends Strings> klass = languages.get(locale);
			if (klass != null){
				Log.i("Strings", "Locale found!");
				try {
					strings = klass.newInstance();
				} catch (InstantiationException e) {
					Log.e("Strings",e.getMessage(),e);
				} catch (IllegalAccessException e) {
					Log.e("Strings",e.getMessage(),e);
				}
			}
			// Reached when the locale has no entry or reflection threw; e.g. "fr_FR" ends up with
			// en_US.
			if (strings == null){
				Log.i("Strings", "Falling back to en_US");
				strings = new en_US();
			}
		}
		
		return strings;
		
	}
	
}
