/*
 * Holds process-wide static values: Bitmap slots that start null, a default screen size, an imei
 * string, bounds for an average size, and the SharedPreferences file name and key strings. Every
 * member is public, static and mutable, shared by whatever code reads or assigns it.
 */
package com.sytadex.screenguru.fishpool;

import android.graphics.Bitmap;

public class Global {
	public static Bitmap bg_zero = null;
	public static Bitmap bg_one = null;
	public static Bitmap scan_please = null;
	public static Bitmap scan_over = null;
	public static Bitmap scan_failure = null;
	public static Bitmap finger = null;
	public static Bitmap certify_point = null;
	public static Bitmap process_bar_bg = null;
	public static Bitmap process_bar_item = null;
	public static Bitmap process_bar_spot = null;
	public static Bitmap nineGride_item = null;
	public static Bitmap nineGride_trangle = null;

	/**
	 * Defaults of 320 by 480, separate from FishPoolActivity.screenWidth and screenHeight.
	 */
	public static int ScreenWidth = 320;
	public static int ScreenHeight = 480;
	public static String imei;
	
	/**
	 * Starting values give a range of 0 to 1 with zero variance; each has a matching key string
	 * below.
	 */
	public static float avg_size_min = 0f;
	public static float avg_size_max = 1f;
	public static float avg_size_variance = 0f;
	
	/**
	 * Matches the preferences file that FishPoolScreen opens by its literal name.
	 */
	public static String SharedPreferences_name = "com.sytadex.screenguru.fishpool_preferences";
	public static String SharedPreferences_avg_size_min = "avg_size_min";
	public static String SharedPreferences_avg_size_max = "avg_size_max";
	public static String SharedPreferences_avg_size_variance = "avg_size_variance";
	
	public static String SharedPreferences_gather_time = "gather_time";
	
	public static Bitmap help_l = null;
	public static Bitmap help_b = null;
	public static Bitmap more_l = null;
	public static Bitmap more_b = null;
	public static Bitmap  openscreen_l  = null;
	public static Bitmap openscreen_b = null;
	public static Bitmap preview_l = null;
	public static Bitmap preview_b = null;
	public static Bitmap exit_l = null;
	public static Bitmap exit_b = null;
	public static Bitmap set_l = null;
	public static Bitmap set_b = null;
	
	public static Bitmap on = null;
	public static Bitmap off = null;
	
	public static Bitmap cen = null;
	public static Bitmap left = null;
	public static Bitmap right = null;
	public static Bitmap li_cen = null;
	public static Bitmap li_left = null;
	public static Bitmap li_right = null;
	
	
	}
