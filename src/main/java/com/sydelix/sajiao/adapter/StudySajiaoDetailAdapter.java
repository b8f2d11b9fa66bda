/*
 * A list adapter whose rows show a clip's title and text with a play button, all driven by one
 * shared MediaPlayer. Tapping a button plays that row's audio from the local file
 * App.proceMusicFile names, or downloads it there first. getView records which button and content
 * view belong to which position, and onClick uses those maps to reset every other row. The
 * isSelect flag on the items marks the single playing row so that rebound rows show the right
 * state. onPrepared starts playback and onCompletion restores the button and clears the flag.
 */
package com.sydelix.sajiao.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.bean.FilePath;
import com.sydelix.sajiao.bean.sajiaoShengying;
import com.sydelix.sajiao.http.HttpResponseApi;
import com.sydelix.sajiao.http.HttpResponseInterface;
import com.sydelix.sajiao.ui.PMTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class StudySajiaoDetailAdapter extends BaseAdapter implements  View.OnClickListener ,MediaPlayer.OnPreparedListener ,MediaPlayer.OnCompletionListener
{

	/**
	 * Keyed by the play buttons, so there is one entry per inflated row; a recycled row overwrites
	 * its button's entry with the last position bound to it.
	 */
	private HashMap<View,Integer> positions=new HashMap<View,Integer>();
	/**
	 * Entries for positions that are no longer on screen stay here and may point at a view since
	 * rebound to another row.
	 */
	private HashMap<Integer,View> contents=new HashMap<Integer,View>();
	private Activity context;
	
	private ArrayList<sajiaoShengying> infos;
	private LayoutInflater inflater;
	/**
	 * Prefix joined with each clip's relative URL to form the download address.
	 */
	private String mainfileUrlString = "http://file.bmob.cn/";
	/**
	 * Created lazily on the first tap and then reused through stop and reset.
	 */
	public MediaPlayer player;
	/**
	 * Stays -1 until the first tap; download callbacks compare it with their own position to see
	 * whether their row is still current.
	 */
	private int currentPosition = -1;
	/**
	 * Button of the row most recently started, used to tell a second tap on a playing row from a
	 * tap on a new one.
	 */
	private ImageButton	currentButton;
	
	public StudySajiaoDetailAdapter(Activity context,ArrayList<sajiaoShengying> infos)
	{
		
		this.context=context;
		this.infos=infos;
		inflater=LayoutInflater.from(context);
		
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		sajiaoShengying info=infos.get(position);
		ViewHolder viewHolder;
		// Inflation and findViewById run only for a new row; recycled rows reuse the holder stored
		// in the tag.
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.adapter_study_detail_sajiao, null);
			viewHolder.start=(ImageButton) convertView.findViewById(R.id.start);
			viewHolder.title=(TextView) convertView.findViewById(R.id.sajiao_title);
			viewHolder.content=(PMTextView)convertView.findViewById(R.id.sajiao_content);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Both maps are rebound on every call so a tap on a recycled button resolves to the row it
		// now shows.
		positions.put(viewHolder.start, position);
		contents.put(position,viewHolder.content);
		viewHolder.title.setText(info.getTitle());
		viewHolder.content.setText(info.getContent());
		
		viewHolder.start.setOnClickListener(this);
		// Icon and ellipsize are set in both branches, because a recycled view may still carry
		// another row's playing state.
		if(info.isSelect())
		{
			viewHolder.start.setImageResource(R.drawable.play_btn_pause);
			viewHolder.content.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}else
		{
			viewHolder.start.setImageResource(R.drawable.play_btn_play);
			viewHolder.content.setEllipsize(TextUtils.TruncateAt.END);
		}
		return convertView;
	}

	static class ViewHolder
	{
		public TextView title;
		public PMTextView content;
		public ImageButton start;
	}
	@Override
	public void onClick(View view) {
		
		// Only start buttons get this listener, so the view is always a key of positions.
		int position=positions.get(view);
		sajiaoShengying info=infos.get(position);
		ImageButton start=(ImageButton) view;
		start.setImageResource(R.drawable.play_btn_pause);
		// All flags are cleared before one is set, so at most one item is selected.
		for (sajiaoShengying s : infos)
			s.setSelect(false);
		info.setSelect(true);
		
		TextView content=(TextView) contents.get(position);
		content.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		content.setHorizontallyScrolling(true);
		
		// The stop branch runs only for a second tap on the button that is still playing; for
		// example, tapping row 3 while row 2 plays switches to row 3.
		if (currentButton != start || player == null || !player.isPlaying()) {
			Set<View> startSet=positions.keySet();
			Iterator it=startSet.iterator();
			while (it.hasNext()) {
				View tmp_view=(View) it.next();
				
				if(tmp_view!=start)
				{
					((ImageButton)tmp_view).setImageResource(R.drawable.play_btn_play);
					((TextView)contents.get(positions.get(tmp_view))).setEllipsize(TextUtils.TruncateAt.END);
				}
			}
			// Recorded before loading so onCompletion and the download callback both refer to this
			// row.
			currentButton=start;
			currentPosition=position;
			FilePath fileInfo = infos.get(position).getShengyingPath();
			File musicFile = App.proceMusicFile(fileInfo.getFilename());
			if (musicFile.exists()) {
				// stop and reset return the player to its idle state, which setDataSource
				// requires.
				if (player != null) {
					player.stop();
					player.reset();
				} else {
					player = new MediaPlayer();
					// Set once at creation, since the same player is reused for every clip.
					player.setOnCompletionListener(this);
				}
				try {

					player.setDataSource(musicFile.getAbsolutePath());
					player.setOnPreparedListener(this);
					// Returns at once; playback begins in onPrepared.
					player.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A file that cannot be read resets the button as if the clip had ended.
					onCompletion(player);
				}
			} else {
				Toast.makeText(context, "正在为您下载，请稍后...", Toast.LENGTH_LONG).show();
				// The download is saved under the same filename, so a later tap finds the file and
				// plays it locally.
				HttpResponseApi.downloadFile(new HttpResponseInterface() {

					@Override
					public void onsuccess(Object obj) {
						// This may run after other taps or after the screen closed: a row started
						// since keeps playing, and the player is null-checked again.
						if (currentPosition != position || context.isFinishing())
							return;
						if (player != null) {
							player.stop();
							player.reset();
						} else {
							player = new MediaPlayer();
							player.setOnCompletionListener(StudySajiaoDetailAdapter.this);
						}
						try {

							// obj is the absolute path of the saved file passed on by
							// HttpResponseApi.
							player.setDataSource((String) (obj));
							player.setOnPreparedListener(StudySajiaoDetailAdapter.this);
							player.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onfailed(Object obj) {
						// The button is reset only when this row is still current, but the failure
						// toast shows either way.
						if (currentPosition == position)
							onCompletion(player);
						Toast.makeText(context, "悲剧了，下载失败了", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onPro(int value) {

					}
				}, mainfileUrlString + infos.get(position).getShengyingPath().getUrl(), infos.get(position)
						.getShengyingPath().getFilename());
			}
		}else
		{
			// currentButton is left unchanged, so the next tap on this button starts it again
			// because the player is no longer playing.
			player.stop();
			player.reset();
			start.setImageResource(R.drawable.play_btn_play);
			content.setEllipsize(TextUtils.TruncateAt.END);
			info.setSelect(false);
		}
		
	}
	
	
	@Override
	public void onPrepared(MediaPlayer mp) {

		mp.start();
	}
	@Override
	public void onCompletion(MediaPlayer mp) {

		// Only the icon and the flag are restored here; the content view keeps its ellipsize until
		// the list rebinds or another button is tapped.
		if (currentButton != null) {
			currentButton.setImageResource(R.drawable.play_btn_play);
		}
		if (currentPosition != -1) {
			infos.get(currentPosition).setSelect(false);
		}

	}
}
