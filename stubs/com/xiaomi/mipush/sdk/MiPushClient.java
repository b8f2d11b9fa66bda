// Stand-in for the Xiaomi push SDK: registration does nothing (messages come as broadcasts to
// PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	/**
	 * Empty here; the Xiaomi SDK registers the device for push.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
	}
}
