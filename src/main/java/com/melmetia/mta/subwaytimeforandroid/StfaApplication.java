/*
 * Keeps two process-wide lookup tables that map text codes to drawable resource ids. Route codes
 * such as "1" or "A" map to line sign icons, and the letters N, S, E and W map to direction
 * arrows. onCreate fills both tables when the application object is created, before any activity
 * runs. The static getters return the live maps, so every caller sees the same filled tables and
 * shares any changes made to them.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class StfaApplication extends Application {
	/**
	 * Keys are case-sensitive strings. get returns null for any code that is not put here.
	 */
	private static Map<String, Integer> routePictures = new HashMap<String, Integer>();
	private static Map<String, Integer> directionPictures = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();

		// Picture maps
		initPicturesMaps();
	}

	public static Map<String, Integer> getRoutePictures() {
		return routePictures;
	}

	public static Map<String, Integer> getDirectionPictures() {
		return directionPictures;
	}

	private void initPicturesMaps() {
		/* ROUTE ICONS */
		routePictures.put("1", R.drawable.l1);
		routePictures.put("2", R.drawable.l2);
		routePictures.put("3", R.drawable.l3);
		routePictures.put("4", R.drawable.l4);
		routePictures.put("5", R.drawable.l5);
		routePictures.put("6", R.drawable.l6);
		routePictures.put("7", R.drawable.l7);
		routePictures.put("A", R.drawable.la);
		routePictures.put("B", R.drawable.lb);
		routePictures.put("C", R.drawable.lc);
		routePictures.put("D", R.drawable.ld);
		routePictures.put("E", R.drawable.le);
		routePictures.put("F", R.drawable.lf);
		routePictures.put("G", R.drawable.lg);
		routePictures.put("J", R.drawable.lj);
		routePictures.put("L", R.drawable.ll);
		routePictures.put("M", R.drawable.lm);
		routePictures.put("N", R.drawable.ln);
		routePictures.put("Q", R.drawable.lq);
		routePictures.put("R", R.drawable.lr);
		// This is the one two-letter key, so a lookup must pass "GS" exactly.
		routePictures.put("GS", R.drawable.ls);
		routePictures.put("V", R.drawable.lv);
		routePictures.put("W", R.drawable.lw);
		routePictures.put("Z", R.drawable.lz);

		/* DIRECTION ICONS */
		directionPictures.put("N", R.drawable.north);
		directionPictures.put("S", R.drawable.south);
		directionPictures.put("E", R.drawable.east);
		directionPictures.put("W", R.drawable.west);
	}
}
