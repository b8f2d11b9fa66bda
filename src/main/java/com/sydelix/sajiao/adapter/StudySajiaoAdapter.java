package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bb.sajiao.R;

/**
 * The 16 topic cells of StudySajiaoActivity, in the order of its texts.
 */
public class StudySajiaoAdapter extends BaseAdapter {

	private String[] texts = { "送我七夕礼物", "多陪陪我", "给我做饭", "不联系前任", "向我求婚", "上交工资卡",
			"帮我分担家务", "不玩游戏", "接我下班", "带我去旅行", "帮我带孩子", "戒烟戒酒", "陪我看电影", "陪我逛街",
			"别跟我生气了", "和我XXOO" };
	private LayoutInflater inflater;

	public StudySajiaoAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_study_sajiao, null);
		}
		((TextView) convertView.findViewById(R.id.study_sajiao_top_text)).setText(texts[position]);
		return convertView;
	}
}
