// Stand-in for the Bmob SDK: a file stored by the replacement in <data folder>/files/ under a
// unique name; its URL is the bmob.file.url setting (else a file: URL of that folder) + the name.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile {

	private final File file;
	private String filename;

	public BmobFile(File file) {
		this.file = file;
	}

	/** Fails for a missing file, else copies it into the files folder. */
	public void uploadblock(Context context, final UploadFileListener listener) {
		String error = null;
		try {
			if (file == null || !file.isFile()) {
				error = "file not found: " + file;
			} else {
				String name = file.getName();
				String stored = BmobStore.newId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
				File dir = new File(BmobStore.dir(context), "files");
				dir.mkdirs();
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(new File(dir, stored));
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
				filename = stored;
			}
		} catch (Exception e) {
			error = e.toString();
		}
		final String fail = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				if (fail == null) {
					// Progress is reported once, at 100; the Bmob SDK reports it step by step
					// while the upload runs.
					listener.onProgress(100);
					listener.onSuccess();
				} else {
					listener.onFailure(9016, fail);
				}
			}
		});
	}

	public String getFileUrl(Context context) {
		if (filename == null) {
			return null;
		}
		String base = System.getProperty("bmob.file.url");
		if (base == null || base.length() == 0) {
			base = Uri.fromFile(new File(BmobStore.dir(context), "files")).toString();
		}
		return base.endsWith("/") ? base + filename : base + "/" + filename;
	}
}
