// Stand-in for the Bmob SDK: the answer of the replacement's untyped getObject (the row as JSON), on the main thread.
package cn.bmob.v3.listener;

import org.json.JSONObject;

public abstract class GetCallback {

	public abstract void onSuccess(JSONObject result);

	public abstract void onFailure(int code, String msg);
}
