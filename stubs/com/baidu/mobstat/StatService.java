// Stand-in for the Baidu statistics SDK: page timing calls that do nothing.
package com.baidu.mobstat;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class StatService {

	/**
	 * Empty here; the Baidu SDK records page timing.
	 */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}
}
