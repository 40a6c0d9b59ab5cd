package com.aerisweather.aeris.logging;

/**
 * LogLevel represents the different levels of Logging that the Logger can do <BR>
 * <BR>
 * by default VERBOSE is set as the max logging level<BR>
 * (i.e. ALL classes will log their information if they have the ability).<BR>
 * <BR>
 * If you only want to have Errors be logged then simply put:<BR>
 * LogLevel.setLoggingLevel(LogLevel.ERROR)<BR>
 * <BR>
 * Keep in mind that the LoggingLevel will be overwritten everytime you call setLoggingLevel again<BR>
 */
public enum LogLevel
{
	/**
	 * If you want to use System.println(); as your logger, then use this LogLevel
	 */
	SYSTEM_OUT(-1),
	/**
	 * Logger will log Verbose logs, Debug logs, Info logs, warn Logs and Error logs
	 */
	VERBOSE(0),
	/**
	 * Logger will log Debug logs, Info logs, warn Logs and Error logs
	 */
	DEBUG(1),
	/**
	 * Logger will log Info logs, warn Logs and Error logs
	 */
	INFO(2),
	/**
	 * Logger will log Warn logs and Error logs
	 */
	WARN(3),
	/**
	 * Logger will only log error logs
	 */
	ERROR(4),
	/**
	 * None means no logs will be printed out
	 */
	NONE(5);

	/**
	 * Shared by every caller in the process; VERBOSE lets every level except SYSTEM_OUT pass
	 * shouldBeLogged.
	 */
	private static LogLevel loggingLevel = VERBOSE;
	/**
	 * Ordering value compared in shouldBeLogged; SYSTEM_OUT is -1 so it falls below VERBOSE and
	 * never passes a check by itself.
	 */
	private int level;

	LogLevel(int level)
	{
		this.level = level;
	}

	/**
	 *
	 * @return	true if loggingLevel == SYSTEM_OUT
	 */
	public static boolean isSystemOut()
	{
		return loggingLevel == SYSTEM_OUT;
	}

	/**
	 * Sets the level the objects that call {@link Logger} will be logged to the device console<BR>
	 * <BR>
	 * Any logs that try to run that are under the loggingLevel specified will not be logged.
	 * @param logLevel	LogLevel really determines when the logs are printed to the LogCat Window in the device console.
	 */
	public static void setLoggingLevel(LogLevel logLevel)
	{
		LogLevel.loggingLevel = logLevel;
	}

	/**
	 *
	 * @return	true if this level is >= the current {@link #loggingLevel}.
	 */
	public boolean shouldBeLogged()
	{
		// Example: with the setting at WARN (3), ERROR (4) passes and INFO (2) does not; with NONE
		// (5) no level passes.
		return this.level >= loggingLevel.level;
	}
}
