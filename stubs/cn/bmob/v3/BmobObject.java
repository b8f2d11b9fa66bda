// Stand-in for the Bmob SDK: a row of a table kept on the device by the replacement (BmobStore).
// The table is the class's simple name unless the bean sets another with setTableName.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {

	private String objectId;
	private String createdAt;
	private String updatedAt;
	private transient String tableName = getClass().getSimpleName();

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	String table() {
		return tableName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void save(Context context) {
		save(context, null);
	}

	/** A new row with a new objectId, createdAt and updatedAt. */
	public void save(Context context, final SaveListener listener) {
		// Runs the insert at once on the calling thread, where the real SDK sends it to the Bmob
		// server; only the answer is deferred.
		String error = null;
		try {
			BmobStore.insert(context, this);
		} catch (Exception e) {
			error = e.toString();
		}
		if (listener != null) {
			answer(listener, error);
		}
	}

	/** Writes this object's fields to the row objectId of its table. */
	public void update(Context context, String objectId, final UpdateListener listener) {
		String error;
		try {
			error = BmobStore.update(context, objectId, this) ? null : "object not found for " + objectId;
		} catch (Exception e) {
			error = e.toString();
		}
		final String fail = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (fail == null) {
					listener.onSuccess();
				} else {
					listener.onFailure(101, fail);
				}
			}
		});
	}

	static void answer(final SaveListener listener, final String error) {
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onSuccess();
				} else {
					// Every failure reports code 101 here, unlike the real SDK.
					listener.onFailure(101, error);
				}
			}
		});
	}
}
