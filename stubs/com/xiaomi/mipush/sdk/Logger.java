// Stand-in for the Xiaomi push SDK: the stand-in logs nothing, so the logger is not used.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	/**
	 * Empty here; the Xiaomi SDK sends its own log output to this logger.
	 */
	public static void setLogger(Context context, LoggerInterface loggerInterface) {
	}
}
