/*
 * Sends tagged messages to Android's Log at the matching priority, but only when LogLevel's shared
 * threshold allows that priority.
 */
package com.aerisweather.aeris.logging;

import android.util.Log;

public class Logger
{

	public static void d(String tag, String message)
	{
		// In SYSTEM_OUT mode, debug messages go to standard output without their tag. The other
		// methods check only their own level, and SYSTEM_OUT (-1) sits below every level, so they
		// all still log.
		if (LogLevel.isSystemOut())
			System.out.println(message);
		else
			if (LogLevel.DEBUG.shouldBeLogged())
				Log.d(tag, message);
	}

	public static void e(String tag, String message)
	{
		if (LogLevel.ERROR.shouldBeLogged())
			Log.e(tag, message);
	}

	public static void i(String tag, String message)
	{
		if (LogLevel.INFO.shouldBeLogged())
			Log.i(tag, message);
	}

	public static void v(String tag, String message)
	{
		if (LogLevel.VERBOSE.shouldBeLogged())
			Log.v(tag, message);
	}

	public static void w(String tag, String message)
	{
		if (LogLevel.WARN.shouldBeLogged())
			Log.w(tag, message);
	}

	public static void e(String tag, String message, Throwable throwes)
	{
		if (LogLevel.ERROR.shouldBeLogged())
			Log.e(tag, message, throwes);
	}
}
