// Stand-in for the Bmob SDK: the answer of the replacement's typed getObject, on the main thread.
package cn.bmob.v3.listener;

public abstract class GetListener<T> {

	public abstract void onSuccess(T result);

	public abstract void onFailure(int code, String msg);
}
