// Stand-in for the Bmob SDK: a user row of the "_User" table kept by the replacement. signUp and
// login set the current user, kept in the data folder (file _current_user) across restarts.
package cn.bmob.v3;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {

	private String username;
	private String password;

	public BmobUser() {
		setTableName("_User");
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Fails when the username is taken. */
	public void signUp(Context context, SaveListener listener) {
		String error = null;
		try {
			if (!users(context, false).isEmpty()) {
				error = "username '" + username + "' already taken.";
			} else {
				BmobStore.insert(context, this);
				BmobStore.writeText(BmobStore.currentUserFile(context), BmobStore.toRow(this).toJSONString());
			}
		} catch (Exception e) {
			error = e.toString();
		}
		answer(listener, error);
	}

	/** Checks username and password against the _User table. */
	public void login(Context context, SaveListener listener) {
		String error = null;
		try {
			List<JSONObject> found = users(context, true);
			if (found.isEmpty()) {
				error = "username or password incorrect.";
			} else {
				JSONObject row = found.get(0);
				setObjectId(row.getString("objectId"));
				setCreatedAt(row.getString("createdAt"));
				setUpdatedAt(row.getString("updatedAt"));
				BmobStore.writeText(BmobStore.currentUserFile(context), row.toJSONString());
			}
		} catch (Exception e) {
			error = e.toString();
		}
		answer(listener, error);
	}

	private List<JSONObject> users(Context context, boolean withPassword) throws Exception {
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("username", username);
		if (withPassword) {
			where.put("password", password);
		}
		return BmobStore.find(context, table(), null, where, null, 0, 1, Collections.<String>emptyList());
	}

	public static BmobUser getCurrentUser(Context context) {
		return getCurrentUser(context, BmobUser.class);
	}

	/** The user of the last signUp or login, or null. */
	public static <T> T getCurrentUser(Context context, Class<T> cls) {
		try {
			String text = BmobStore.readText(BmobStore.currentUserFile(context));
			return text == null ? null : JSON.parseObject(text, cls);
		} catch (Exception e) {
			return null;
		}
	}
}
