// Stand-in for the Bmob SDK: queries on the tables kept by the replacement (BmobStore). A typed
// query takes its table from the listener's type argument, an untyped one from the name given.
package cn.bmob.v3;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetCallback;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {

	private String table;
	private final Map<String, Object> where = new LinkedHashMap<String, Object>();
	private final List<String> include = new ArrayList<String>();
	private String order;
	private int limit = 10;
	private int skip;

	public BmobQuery() {
	}

	public BmobQuery(String table) {
		this.table = table;
	}

	public void addWhereEqualTo(String key, Object value) {
		where.put(key, value);
	}

	/** "-key" descending, "key" ascending. */
	public void order(String key) {
		order = key;
	}

	/**
	 * There is no upper cap here; the real Bmob service returns at most 500 rows per query.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	/** Pointer fields (comma separated) that come back as full rows. */
	public void include(String fields) {
		for (String f : fields.split(",")) {
			include.add(f.trim());
		}
	}

	private List<JSONObject> rows(Context context, Class<?> type, String id) throws Exception {
		String name = table != null ? table : BmobStore.tableOf(type);
		return BmobStore.find(context, name, id, where, order, id == null ? skip : 0, id == null ? limit : 1, include);
	}

	public void findObjects(Context context, final FindListener<T> listener) {
		final List<T> result = new ArrayList<T>();
		String error = null;
		try {
			Class<T> type = BmobStore.typeArg(listener, FindListener.class);
			// Reads and filters the local table file at once on the calling thread. The real SDK
			// queries the server, and only the answer is posted later here.
			for (JSONObject row : rows(context, type, null)) {
				result.add(JSON.parseObject(row.toJSONString(), type));
			}
		} catch (Exception e) {
			error = e.toString();
		}
		final String fail = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (fail == null) {
					listener.onSuccess(result);
				} else {
					// Every failure gets code 9015 here, unlike the server's own codes.
					listener.onError(9015, fail);
				}
			}
		});
	}

	public void findObjects(Context context, final FindCallback callback) {
		org.json.JSONArray result = null;
		String error = null;
		try {
			result = new org.json.JSONArray(JSON.toJSONString(rows(context, null, null)));
		} catch (Exception e) {
			error = e.toString();
		}
		final org.json.JSONArray found = result;
		final String fail = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (fail == null) {
					callback.onSuccess(found);
				} else {
					callback.onFailure(9015, fail);
				}
			}
		});
	}

	/** Fails for an unknown objectId. */
	public void getObject(Context context, String objectId, final GetListener<T> listener) {
		T result = null;
		String error = null;
		try {
			Class<T> type = BmobStore.typeArg(listener, GetListener.class);
			List<JSONObject> found = rows(context, type, objectId);
			if (found.isEmpty()) {
				error = "object not found for " + objectId;
			} else {
				result = JSON.parseObject(found.get(0).toJSONString(), type);
			}
		} catch (Exception e) {
			error = e.toString();
		}
		final T one = result;
		final String fail = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (fail == null) {
					listener.onSuccess(one);
				} else {
					listener.onFailure(101, fail);
				}
			}
		});
	}

	/** Fails for an unknown objectId. */
	public void getObject(Context context, String objectId, final GetCallback callback) {
		org.json.JSONObject result = null;
		String error = null;
		try {
			List<JSONObject> found = rows(context, null, objectId);
			if (found.isEmpty()) {
				error = "object not found for " + objectId;
			} else {
				result = new org.json.JSONObject(found.get(0).toJSONString());
			}
		} catch (Exception e) {
			error = e.toString();
		}
		final org.json.JSONObject one = result;
		final String fail = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (fail == null) {
					callback.onSuccess(one);
				} else {
					callback.onFailure(101, fail);
				}
			}
		});
	}
}
