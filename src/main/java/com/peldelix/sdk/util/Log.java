/*
 * Wraps android.util.Log with a process-wide verbosity threshold and a fixed "Peldelix " tag
 * prefix. Each method forwards only when level is at or below its own priority. With the default
 * INFO, calls to v and d are dropped, while i, w, e and wtf pass through.
 */
package com.peldelix.sdk.util;

public class Log
{
	public static final String TAG_PREFIX = "Peldelix ";
	
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    
	/**
	 * Static and shared by every caller, so a change affects all later logging calls from anywhere
	 * in the process.
	 */
	private static int level = INFO;
    
    /**
     * There is no range check. Any value at or below VERBOSE enables every method, and a value
     * above ASSERT, for example 8, silences all of them, including wtf.
     */
    public static void setVerbosityLevel(int level)
    {
    	Log.level = level;
    }
    
    public static void v(String tag, String msg)
    {
    	if (level <= VERBOSE)
    	{
    		// concat builds the prefixed tag, so "Chat" becomes "Peldelix Chat". A null tag makes
    		// concat throw a NullPointerException.
    		android.util.Log.v(TAG_PREFIX.concat(tag), msg);
    	}
    }
    
    public static void v(String tag, String msg, Throwable tr)
    {
    	if (level <= VERBOSE)
    	{
    		android.util.Log.v(TAG_PREFIX.concat(tag), msg, tr);
    	}
    }
    
    public static void d(String tag, String msg)
    {
    	if (level <= DEBUG)
    	{
    		android.util.Log.d(TAG_PREFIX.concat(tag), msg);
    	}
    }

    public static void d(String tag, String msg, Throwable tr)
    {
    	if (level <= DEBUG)
    	{
    		android.util.Log.d(TAG_PREFIX.concat(tag), msg, tr);
    	}
    }
    
    public static void i(String tag, String msg)
    {
    	if (level <= INFO)
    	{
    		android.util.Log.i(TAG_PREFIX.concat(tag), msg);
    	}
    }

    public static void i(String tag, String msg, Throwable tr)
    {
    	if (level <= INFO)
    	{
    		android.util.Log.i(TAG_PREFIX.concat(tag), msg, tr);
    	}
    }
    
    public static void w(String tag, Throwable tr)
    {
    	if (level <= WARN)
    	{
    		android.util.Log.w(tag, tr);
    	}
    }
    
    public static void w(String tag, String msg)
    {
    	if (level <= WARN)
    	{
    		android.util.Log.w(TAG_PREFIX.concat(tag), msg);
    	}
    }

    public static void w(String tag, String msg, Throwable tr)
    {
    	if (level <= WARN)
    	{
    		android.util.Log.w(TAG_PREFIX.concat(tag), msg, tr);
    	}
    }
    
    public static void e(String tag, String msg)
    {
    	if (level <= ERROR)
    	{
    		android.util.Log.e(TAG_PREFIX.concat(tag), msg);
    	}
    }

    public static void e(String tag, String msg, Throwable tr)
    {
    	if (level <= ERROR)
    	{
    		android.util.Log.e(TAG_PREFIX.concat(tag), msg, tr);
    	}
    }

    public static void wtf(String tag, Throwable tr)
    {
    	if (level <= ASSERT)
    	{
    		android.util.Log.wtf(tag, tr);
    	}
    }
    
    public static void wtf(String tag, String msg)
    {
    	if (level <= ASSERT)
    	{
    		android.util.Log.wtf(TAG_PREFIX.concat(tag), msg);
    	}
    }

    public static void wtf(String tag, String msg, Throwable tr)
    {
    	if (level <= ASSERT)
    	{
    		android.util.Log.wtf(TAG_PREFIX.concat(tag), msg, tr);
    	}
    }
}
