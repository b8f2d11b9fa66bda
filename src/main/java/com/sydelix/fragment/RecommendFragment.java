/*
 * Shows a grid of records ranked by descending zanNumber, fetched from a BmobQuery in pages of
 * count rows and appended to infos, which the adapter renders. The first page loads when the
 * activity is created. Later pages load when scrolling stops with the last cell visible. While
 * more pages may exist, a null entry at the end of infos stands for the footer cell; each
 * successful load removes it before appending and adds it back only after a full page. Tapping a
 * row opens a detail screen with its fields, and stopping or destroying the view stops and
 * releases the adapter's player.
 */
package com.sydelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.RecommendDetailActivity;
import com.sydelix.sajiao.adapter.RecommendFragmentAdapter;
import com.sydelix.sajiao.bean.sajiaoShengying;
import com.sydelix.sajiao.ui.MetaballView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	private Activity context;
	private ArrayList<sajiaoShengying> infos;
	private RecommendFragmentAdapter adapter;
	private MetaballView mv;
	/**
	 * Becomes true once a page returns fewer than count rows, and from then on scroll paging
	 * stops.
	 */
	private boolean isLoadFinished;
	private boolean isFinished = false;
    private View mainView;

    private boolean isDownloading = false;
    boolean isdownload = false;
	private GridView gv;
	/**
	 * Page size for each query. A reply shorter than this marks the end of the data.
	 */
	private int count = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infos = new ArrayList<sajiaoShengying>();
		context = getActivity();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. When it is reused it is first
        // detached from its old parent, since a view can have only one parent and returning it
        // while still attached would throw.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_recommend, null);
        } else {
            ViewGroup vg = (ViewGroup) mainView.getParent();
            if (vg != null) {
                vg.removeView(mainView);
            }
        }
        return mainView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        View view = getView();
        // gv is null only on the first run, so the adapter, the listeners and the first query are
        // set up once even when the view is recreated.
        if (gv == null) {
            mv = (MetaballView) view.findViewById(R.id.metaball);
            gv = (GridView) view.findViewById(R.id.gv);
            gv.setOnItemClickListener(this);
            adapter = new RecommendFragmentAdapter(getActivity(), infos);
            gv.setAdapter(adapter);
            gv.setOnScrollListener(this);

            RelativeLayout container = (RelativeLayout) view.findViewById(R.id.banner_adcontainer);
            getSajiao(adapter.getCount());
        }
    }

	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			boolean flag = (view.getLastVisiblePosition() == view.getCount() - 1);
			// isdownload stops a second request for the same page. onSuccess and onError clear it.
			if (flag && !isLoadFinished && !isdownload) {
				// When the footer is on, the adapter count includes the null placeholder, so one
				// is subtracted to skip only real rows. For example, 10 rows plus the footer gives
				// a count of 11 and a skip of 10.
				getSajiao(adapter.isFooterViewEnable() ? adapter.getCount() - 1 : adapter.getCount());
				Log.d("CUI", "到底部了");
				isdownload = true;
			}
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			boolean flag = (view.getLastVisiblePosition() == view.getCount() - 1);
			if (flag && !isFinished && !isDownloading) {
				Log.d("CUI", "bottom----");
				isDownloading = true;
			}
		}
	}

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
	
	@Override
	public void onClick(View v) {
		
	}
	void getSajiao(int skip) {
        BmobQuery<sajiaoShengying> query = new BmobQuery<sajiaoShengying>();
        query.order("-zanNumber");
        query.setLimit(count);
        query.setSkip(skip);
        query.findObjects(context, new FindListener<sajiaoShengying>() {

            @Override
            public void onSuccess(List<sajiaoShengying> tempinfos) {
                mv.setVisibility(View.GONE);
                mv.setDraw(false);
                isdownload = false;
                if (adapter.isFooterViewEnable()) {
                    // Drops the trailing null placeholder before the new rows are appended, so
                    // that it can stay last.
                    infos.remove(infos.get(infos.size() - 1));
                }

                // A short page, e.g. 4 rows against count 10, means no more data. No placeholder
                // is added and the footer is turned off.
                if (tempinfos.size() < count) {
                    isLoadFinished = true;
                    infos.addAll(tempinfos);
                    adapter.setFooterViewEnable(false);
                    adapter.notifyDataSetChanged();
                } else {
                    infos.addAll(tempinfos);
                    adapter.notifyDataSetChanged();
                    // Appends the null placeholder for the footer cell. onItemClick ignores it,
                    // and the next success removes it.
                    infos.add(null);
                    adapter.setFooterViewEnable(true);
                    Log.d("CUI", "DDDDDDD");
                }
            }

            @Override
            public void onError(int code, String msg) {
                mv.setVisibility(View.GONE);
                mv.setDraw(false);
                isdownload = false;
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		sajiaoShengying info = infos.get(position);
		// The footer cell is the null placeholder, not a row.
		if (info == null) {
			return;
		}
		Intent intent = new Intent(context, RecommendDetailActivity.class);
		intent.putExtra("id", info.getObjectId());
		intent.putExtra("imageUrl", info.getThumbImage().getUrl());
		intent.putExtra("content", info.getContent());
		intent.putExtra("play_url", info.getShengyingPath().getUrl());
		intent.putExtra("name", info.getShengyingPath().getFilename());
		context.startActivity(intent);
	}

    @Override
    public void onStop() {
        super.onStop();
        // Each check guards a possible null: the adapter exists only after the first
        // onActivityCreated, and the player may never have been created.
        if (adapter != null) {
            if (adapter.player != null) {
                if (adapter.player.isPlaying()) {
                    adapter.player.stop();
                    adapter.player.reset();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared after release so that later code sees null rather than a released
        // player.
        if (adapter.player != null) {
            adapter.player.release();
            adapter.player = null;
        }
    }
}
