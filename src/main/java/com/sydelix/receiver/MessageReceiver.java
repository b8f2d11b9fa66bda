package com.sydelix.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sydelix.sajiao.App;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Push receiver: a pass-through message's content is handed to App's handler, which shows it.
 */
public class MessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Message msg = Message.obtain();
		msg.obj = message.getContent();
		App.getHandler().sendMessage(msg);
	}

	/**
	 * Made in App.onCreate on the main thread; shows each message it gets as a toast.
	 */
	public static class DemoHandler extends Handler {

		private Context context;

		public DemoHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
		}
	}
}
