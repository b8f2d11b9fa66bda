// Stand-in for the Bmob SDK: the table store of the replacement. Each table is one JSON file
// (<table>.json, an array of rows) in the data folder: the bmob.data.dir setting, else
// <app files dir>/bmob. A BmobObject held in a field is kept as a pointer row.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public final class BmobStore {

	private BmobStore() {
	}

	public static File dir(Context c) {
		String p = System.getProperty("bmob.data.dir");
		File d = p != null && p.length() > 0 ? new File(p) : new File(c.getFilesDir(), "bmob");
		d.mkdirs();
		return d;
	}

	/** Answers come on the main thread after the call returns, as a network answer would. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String readText(File f) throws IOException {
		if (!f.exists()) {
			return null;
		}
		Scanner s = new Scanner(f, "UTF-8").useDelimiter("\\A");
		try {
			return s.hasNext() ? s.next() : "";
		} finally {
			s.close();
		}
	}

	static void writeText(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	static synchronized JSONArray read(Context c, String table) throws IOException {
		JSONArray rows = JSON.parseArray(readText(new File(dir(c), table + ".json")));
		return rows == null ? new JSONArray() : rows;
	}

	/**
	 * Rewrites the whole table file for each change, where the real SDK sends the change to the
	 * Bmob server.
	 */
	static synchronized void write(Context c, String table, JSONArray rows) throws IOException {
		writeText(new File(dir(c), table + ".json"), JSON.toJSONString(rows, SerializerFeature.PrettyFormat));
	}

	/** The bean's fields as a row; a BmobObject in a field becomes a pointer to its row. */
	static JSONObject toRow(Object bean) {
		return JSON.parseObject(JSON.toJSONString(bean, new ValueFilter() {
			@Override
			public Object process(Object owner, String name, Object value) {
				if (!(value instanceof BmobObject)) {
					return value;
				}
				JSONObject p = new JSONObject();
				p.put("__type", "Pointer");
				p.put("className", ((BmobObject) value).table());
				p.put("objectId", ((BmobObject) value).getObjectId());
				return p;
			}
		}));
	}

	static synchronized void insert(Context c, BmobObject o) throws IOException {
		String now = now();
		o.setObjectId(newId());
		o.setCreatedAt(now);
		o.setUpdatedAt(now);
		JSONArray rows = read(c, o.table());
		rows.add(toRow(o));
		write(c, o.table(), rows);
	}

	/** Writes the object's fields to the row with that objectId; false when there is none. */
	static synchronized boolean update(Context c, String id, BmobObject o) throws IOException {
		JSONArray rows = read(c, o.table());
		for (Object r : rows) {
			JSONObject row = (JSONObject) r;
			if (id != null && id.equals(row.getString("objectId"))) {
				JSONObject values = toRow(o);
				values.remove("objectId");
				values.remove("createdAt");
				o.setUpdatedAt(now());
				values.put("updatedAt", o.getUpdatedAt());
				row.putAll(values);
				write(c, o.table(), rows);
				return true;
			}
		}
		return false;
	}

	/** Rows of a table: the one with objectId id if given, else those matching where, ordered and paged. */
	static synchronized List<JSONObject> find(Context c, String table, String id, Map<String, Object> where,
			String order, int skip, int limit, List<String> include) throws IOException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// Filtering, ordering, paging and pointer includes all run in memory over the full table,
		// where the real service does them on the server.
		for (Object r : read(c, table)) {
			JSONObject row = (JSONObject) r;
			boolean ok = id == null || id.equals(row.getString("objectId"));
			for (Map.Entry<String, Object> e : where.entrySet()) {
				ok &= id != null || same(row.get(e.getKey()), e.getValue());
			}
			if (ok) {
				out.add(row);
			}
		}
		if (order != null && order.length() > 0) {
			final boolean desc = order.startsWith("-");
			final String key = desc ? order.substring(1) : order;
			if (desc) {
				Collections.reverse(out); // ties: the later row first
			}
			Collections.sort(out, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					int n = compareValues(a.get(key), b.get(key));
					return desc ? -n : n;
				}
			});
		}
		out = out.subList(Math.min(skip, out.size()), Math.min(skip + limit, out.size()));
		for (JSONObject row : out) {
			for (String field : include) {
				JSONObject p = row.getJSONObject(field);
				if (p != null && "Pointer".equals(p.get("__type"))) {
					List<JSONObject> target = find(c, p.getString("className"), p.getString("objectId"),
							Collections.<String, Object>emptyMap(), null, 0, 1, Collections.<String>emptyList());
					if (!target.isEmpty()) {
						row.put(field, target.get(0));
					}
				}
			}
		}
		return out;
	}

	static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return a == null ? b == null : a.equals(b);
	}

	/** Numbers numerically, anything else (strings, dates) by its text; a missing value first. */
	static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}

	/** The table of a bean class: the one its constructor sets, else its simple name. */
	static String tableOf(Class<?> cls) throws Exception {
		Object bean = cls.newInstance();
		return bean instanceof BmobObject ? ((BmobObject) bean).table() : cls.getSimpleName();
	}

	/** The type argument that a listener subclass gives to its generic base (e.g. FindListener<SajiaoUser>). */
	@SuppressWarnings("unchecked")
	static <T> Class<T> typeArg(Object listener, Class<?> base) {
		for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
				return (Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0];
			}
		}
		throw new IllegalArgumentException("no type argument on " + listener.getClass());
	}

	static File currentUserFile(Context c) {
		return new File(dir(c), "_current_user");
	}
}
