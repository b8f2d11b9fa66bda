// Stand-in for the QQ sign-in SDK: answers the signed-in account's profile (a JSONObject) on the
// main thread after the call returns; with no token, onCancel.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					// The stored profile goes back unchanged; the QQ SDK fetches it from QQ's
					// servers.
					listener.onComplete(token.getProfile());
				} else {
					listener.onCancel();
				}
			}
		});
	}
}
