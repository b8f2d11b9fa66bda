package com.sydelix.sajiao.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sydelix.sajiao.App;

import java.util.ArrayList;
import java.util.List;

/**
 * A followed author, kept on the device in a JSON list. Follows are told apart by avatar URL.
 */
public class GuanzhuInfo {

	private String figureurl_qq_2;
	private String nickname;
	private String gender;

	/**
	 * Adds this author to the kept list.
	 */
	public void save() {
		List<GuanzhuInfo> all = getAll();
		all.add(this);
		prefs().edit().putString("list", JSON.toJSONString(all)).commit();
	}

	/**
	 * The kept follows in the order they were added; empty when there are none.
	 */
	public static List<GuanzhuInfo> getAll() {
		String json = prefs().getString("list", null);
		return json == null ? new ArrayList<GuanzhuInfo>() : JSON.parseArray(json, GuanzhuInfo.class);
	}

	public static boolean isGuanzhu(String figureurl) {
		for (GuanzhuInfo info : getAll()) {
			if (TextUtils.equals(info.getFigureurl_qq_2(), figureurl)) {
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences prefs() {
		return App.getContext().getSharedPreferences("guanzhu", Context.MODE_PRIVATE);
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
