package com.sydelix.sajiao.activity;

import android.app.Activity;

/**
 * Holds which screen sent the user to download an app: 2 publishing a topic, 3 saving a clip.
 * InstallAppReceiver reads it when the app is installed.
 */
public class MainActivity extends Activity {
	public static int WhichJingru;
}
