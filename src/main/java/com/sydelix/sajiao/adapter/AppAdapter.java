/*
 * Backs a list of recommended apps: getView binds each AppInfo row's logo, name and description
 * and wires the row's download icon to this adapter's onClick. The row position is stored as the
 * icon's tag, and each row's progress TextView is recorded in progressTexts, so onClick can map a
 * tap back to both the AppInfo and the text to update. A click hides the icon and shows a
 * percentage while HttpResponseApi.downloadFile reports progress. On success the saved file is
 * opened with the package-installer MIME type; on failure the icon returns and a toast is shown.
 */
package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.AppInfo;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AppAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private Activity context;
	private Animation imageoperatingAnim;
	private ImageView currentStatus;
	private ImageLoader loader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private int currentPosition = -1;
	private View tempV;

	/**
	 * Keyed by list position and overwritten on every getView, so it holds the progress text of
	 * whichever recycled row last showed that position; onClick reads it back using the position
	 * stored in the tapped icon's tag.
	 */
	private HashMap<Integer, TextView> progressTexts = new HashMap<Integer, TextView>();
	private HashMap<Integer, ProgressBar> progressViews;
	private HashMap<Integer, Button> useViews;
	private int po;

	private List<AppInfo> infos;

	public AppAdapter(Activity context, List<AppInfo> infos, HashMap<Integer, ProgressBar> progressViews,
			HashMap<Integer, Button> useViews) {
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
		// Logos are cached in memory and on disk and decoded as RGB_565, which uses half the
		// memory per pixel of ARGB_8888. They are drawn with rounded corners of radius 125 px, and
		// deep_red is shown while loading, for an empty URL or on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.deep_red)
				.showImageForEmptyUri(R.color.deep_red).showImageOnFail(R.color.deep_red).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(125)).build();
		this.useViews = useViews;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		ImageView app_logo;
		ImageView app_download;
		TextView app_name;
		TextView app_disc;
		TextView app_progress;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final AppInfo info = infos.get(position);
		// Only a fresh inflate looks up the child views; a recycled row reuses the ViewHolder
		// stored as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recommend_app_lvitem, null);

			holder.app_logo = (ImageView) convertView.findViewById(R.id.app_logo);
			holder.app_download = (ImageView) convertView.findViewById(R.id.download);
			holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			holder.app_disc = (TextView) convertView.findViewById(R.id.app_disc);

			holder.app_progress = (TextView) convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		progressTexts.put(position, holder.app_progress);

		ImageLoader.getInstance().displayImage(info.getLogoUrl(), new ImageViewAware(holder.app_logo, false),
				options);
		// A recycled row may still show the progress text of a download started from another
		// position, so every bind resets it to the idle state with the icon visible.
		holder.app_download.setVisibility(View.VISIBLE);
		holder.app_progress.setVisibility(View.GONE);
		holder.app_download.setOnClickListener(this);
		// The tag carries the position into onClick, which receives only the view.
		holder.app_download.setTag(position);

		holder.app_name.setText(info.getAppName());
		holder.app_disc.setText(info.getDesc());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			// Example: tapping the icon of row 3 reads tag 3, updates progressTexts.get(3) and
			// downloads infos.get(3).getDownloadUrl().
			int position = (Integer) v.getTag();
			final TextView progressText = progressTexts.get(position);
			progressText.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			HttpResponseApi.downloadFile(new HttpResponseInterface() {

				@Override
				public void onsuccess(Object path) {
					// path is the saved file's location as a String; wrapping it in a file Uri
					// with the APK MIME type lets the system installer handle the ACTION_VIEW
					// intent.
					Uri uri = Uri.fromFile(new File((String) path));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					context.startActivity(intent);
				}

				@Override
				public void onPro(int pro) {
					// The value is shown as-is with a percent sign, e.g. 42 becomes "42%".
					progressText.setText(pro + "%");
				}

				@Override
				public void onfailed(Object object) {
					progressText.setVisibility(View.GONE);
					v.setVisibility(View.VISIBLE);
					Toast.makeText(context, "悲剧了，下载失败了", Toast.LENGTH_LONG).show();
				}
			}, infos.get(position).getDownloadUrl(), "recommend.app");
			break;
		default:
			break;
		}
	}
}
