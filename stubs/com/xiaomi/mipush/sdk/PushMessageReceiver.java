// Stand-in for the Xiaomi push SDK: the receiver base class. A delivered Intent carries the
// message as extra "message" (a MiPushMessage) or as a String extra "content"; it is handed to
// onReceivePassThroughMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
		if (message == null && intent.getStringExtra("content") != null) {
			message = new MiPushMessage();
			message.setContent(intent.getStringExtra("content"));
		}
		if (message != null) {
			onReceivePassThroughMessage(context, message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}
}
