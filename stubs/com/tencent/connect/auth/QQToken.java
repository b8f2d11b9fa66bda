// Stand-in for the QQ sign-in SDK: the token of a signed-in account, holding its profile.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {

	private final JSONObject profile;

	public QQToken(JSONObject profile) {
		this.profile = profile;
	}

	/** The profile's "access_token", else one made from its nickname. */
	public String getAccessToken() {
		return profile.optString("access_token", "qq" + Integer.toHexString(profile.optString("nickname").hashCode()));
	}

	public JSONObject getProfile() {
		return profile;
	}
}
