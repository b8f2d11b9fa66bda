// Stand-in for the Bmob SDK: the answer of the replacement's typed findObjects, on the main thread.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {

	public abstract void onSuccess(List<T> results);

	public abstract void onError(int code, String msg);
}
