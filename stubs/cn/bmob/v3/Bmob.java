// Stand-in for the Bmob SDK: a small working replacement that keeps the tables on the device
// (see BmobStore), so there is nothing to set up here.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

	/**
	 * Does nothing here; the real SDK registers the application id.
	 */
	public static void initialize(Context context, String applicationId) {
	}
}
