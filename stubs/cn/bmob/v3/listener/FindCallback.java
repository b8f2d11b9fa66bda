// Stand-in for the Bmob SDK: the answer of the replacement's untyped findObjects (the rows as JSON), on the main thread.
package cn.bmob.v3.listener;

import org.json.JSONArray;

public abstract class FindCallback {

	public abstract void onSuccess(JSONArray results);

	public abstract void onFailure(int code, String msg);
}
