// Stand-in for the Bmob SDK: the answer of the replacement's BmobFile.uploadblock, on the main thread.
package cn.bmob.v3.listener;

public abstract class UploadFileListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);

	public void onProgress(Integer value) {
	}
}
