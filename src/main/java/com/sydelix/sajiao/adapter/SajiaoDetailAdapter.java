package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.CommentUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

/**
 * Comment rows of a clip or topic: avatar, nickname, gender, place, text and time.
 */
public class SajiaoDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CommentUser> infos;
	private DisplayImageOptions options;

	public SajiaoDetailAdapter(Activity context, ArrayList<CommentUser> infos) {
		this.infos = infos;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.color.default_bg).showImageOnLoading(R.color.default_bg)
				.showImageOnFail(R.color.default_bg).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentUser info = infos.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_sajiao_pk_detail, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.gender = (TextView) convertView.findViewById(R.id.gader);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(info.getCommentAvatarUrl(), new ImageViewAware(viewHolder.avatar, false),
				options);
		viewHolder.nickname.setText(info.getCommentNickname());
		viewHolder.gender.setText(info.getCommentGender());
		viewHolder.address.setText("来自" + info.getCommentAddress());
		viewHolder.content.setText(info.getCommentContent());
		viewHolder.time.setText(info.getCreatedAt());
		return convertView;
	}

	static class ViewHolder {
		public ImageView avatar;
		public TextView nickname;
		public TextView gender;
		public TextView address;
		public TextView content;
		public TextView time;
	}
}
