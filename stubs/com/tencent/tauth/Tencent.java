// Stand-in for the QQ sign-in SDK: signs in with the JSON profile file named by the qq.account
// setting (its "access_token" is the token); with none, the listener's onCancel runs, as for a
// person who closes the QQ screen. Answers come on the main thread after the call returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;

public class Tencent {

	private QQToken token;

	/**
	 * Both arguments are ignored; the QQ SDK uses the appId to identify the app.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		String path = System.getProperty("qq.account");
		JSONObject answer = null;
		UiError error = null;
		if (path != null && new File(path).isFile()) {
			try {
				Scanner s = new Scanner(new File(path), "UTF-8").useDelimiter("\\A");
				JSONObject profile = new JSONObject(s.next());
				s.close();
				token = new QQToken(profile);
				// Holds only ret, openid and access_token; the QQ SDK's answer also has
				// expires_in.
				answer = new JSONObject();
				answer.put("ret", 0);
				answer.put("openid", profile.optString("openid"));
				answer.put("access_token", token.getAccessToken());
			} catch (Exception e) {
				error = new UiError(-1, e.toString());
			}
		}
		final JSONObject done = answer;
		final UiError fail = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (done != null) {
					listener.onComplete(done);
				} else if (fail != null) {
					listener.onError(fail);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	public QQToken getQQToken() {
		return token;
	}
}
