/*
 * Lists posts of SajiaoUser rows, newest first and with userinfo included, in a pull-to-refresh
 * list paged six at a time from BmobQuery. The first page and one extra entry built from the
 * newest "apk" record load when the activity is created. A pull refresh reloads from skip 0 and
 * replaces the list, and scrolling to the bottom loads the next page. isDownloading and isFinished
 * gate the bottom loads, and isapk tracks whether the extra entry is in infos so that skip counts
 * can leave it out. The header button starts QQ login when no NewUserInfo is saved and otherwise
 * opens recording. Tapping a post adds one to its zanNumber and opens its detail screen, and the
 * result of that screen updates the tapped row's comment count.
 */
package com.sydelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.RecordAudioActivity;
import com.sydelix.sajiao.activity.SajiaoPkDetailActivity;
import com.sydelix.sajiao.adapter.SajiaoPkAdapter;
import com.sydelix.sajiao.bean.Apk;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;
import com.sydelix.sajiao.ui.MetaballView;
import com.sydelix.sajiao.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SajiaoPkZuiXinFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Comment-count view of the last tapped row. It is updated when request 1 returns.
     */
    private TextView comment_tv;
    /**
     * Index in infos of the last tapped row, read together with comment_tv when the detail screen
     * returns.
     */
    private int currentPosition;
    private Activity context;
    private ArrayList<SajiaoUser> infos;
    private View mainView;
    MetaballView mv;
    private ImageButton avatar;
    private SajiaoPkAdapter adapter;
    PullToRefreshListView listView;
    private View footerview;
    DisplayImageOptions options;
    private MediaRecorder recorder;
    /**
     * Set after a short page or a null reply and cleared by a refresh. While it is true, no bottom
     * load starts.
     */
    private boolean isFinished = false;
    private boolean isDownloading = false;
    /**
     * Page size. It is static, so every instance of this fragment shares it.
     */
    private static int count = 6;
    private ImageView loading;
    private Tencent mTencent;
    /**
     * True while the apk-derived entry is in infos. A skip-0 load clears the list and resets it.
     */
    private boolean isapk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infos = new ArrayList<SajiaoUser>();
        context = getActivity();
        Log.d("cao", "SajiaoPkZuiXinFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the inflated view, detaching it from its previous parent so that it can be
        // returned again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.activity_sajiao_pk, null);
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
        Log.d("cao", "SajiaoPkZuiXinFragment onActivityCreated");
        View view = getView();
        // avatar is null only on the first run, so the listeners, the adapter and the initial
        // loads are set up once.
        if (avatar == null) {
            mv = (MetaballView) view.findViewById(R.id.metaball);
            avatar = (ImageButton) view.findViewById(R.id.login);
            avatar.setOnClickListener(this);

            adapter = new SajiaoPkAdapter(context, infos);

            listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
            // The loading footer is added before setAdapter. Paging code removes and re-adds it to
            // show whether more rows may follow.
            footerview = LayoutInflater.from(context).inflate(R.layout.bottom_loading, null);
            listView.addFooterView(footerview);
            footerview.requestFocus();
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh queries from skip 0 with isRefresh true, which clears infos,
                    // restores the footer and reopens paging.
                    getSajiaopk(0, true);
                    listView.onRefreshComplete();

                }
            });

            RelativeLayout container = (RelativeLayout) view.findViewById(R.id.banner_adcontainer);
            getSajiaopk(0, false);
            getApk();
        }
    }

    void getApk() {
        // Untyped query on the "apk" table, newest first. Only the first result is used, and an
        // empty or null result does nothing.
        BmobQuery query = new BmobQuery("apk");
        query.order("-createdAt");
        query.findObjects(context, new FindCallback() {
            @Override
            public void onSuccess(JSONArray results) {
                if (results != null && results.length() > 0) {
                    try {
                        JSONObject obj = results.getJSONObject(0);
                        Log.d("CUI", "obj:" + obj.toString());
                        Apk ad = JSON.parseObject(obj.toString(), Apk.class);
                        // The entry is added only when App.isAppsVisible() is true. Apk fields are
                        // mapped onto a SajiaoUser with visible set to true, which onItemClick
                        // treats as not clickable.
                        if (App.isAppsVisible()) {
                            SajiaoUser sa = new SajiaoUser();
                            sa.setNickname(ad.getApkName());
                            sa.setAddress(ad.getApkSize());
                            sa.setGender("女");
                            sa.setVisible(true);
                            sa.setDisc(ad.getApkContent());
                            sa.setSajiaoUrl(ad.getApkUrl());
                            sa.setFigureurl_qq_2(ad.getApkImageUrl());
                            sa.setFilename(ad.getApkthumb());

                            // The entry lands wherever infos ends when this reply arrives. A later
                            // skip-0 load clears it and resets isapk.
                            infos.add(sa);
                            adapter.notifyDataSetChanged();
                            isapk = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Shows a toast, creates the Tencent client and starts login. When login completes it fetches
     * the user profile and saves it as NewUserInfo, which onClick checks afterwards.
     */
    void initTencent() {
        Toast.makeText(context, "亲，正在为您登录哦,一定要同意哦！", Toast.LENGTH_LONG).show();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        mTencent.login(context, "get_simple_userinfo", new BaseUIListener() {
            @Override
            protected void doComplete(JSONObject values) {
                super.doComplete(values);
                UserInfo info = new UserInfo(context, mTencent.getQQToken());
                info.getUserInfo(new BaseUIListener() {
                    @Override
                    public void onComplete(Object response) {
                        super.onComplete(response);
                        Log.d("CUI", "r:" + response.toString());
                        // Parses the profile JSON, and the record is saved only when parsing gives
                        // a non-null object.
                        NewUserInfo userinfo = JSON.parseObject(response.toString(), NewUserInfo.class);
                        if (userinfo != null) {
                            userinfo.save();
                        }

                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A saved login decides the path: with none, login starts; otherwise the recorder opens
        // with request code 2.
        NewUserInfo userinfo = NewUserInfo.getAll();
        if (userinfo == null) {
            initTencent();
        } else {
            Intent intent = new Intent(context, RecordAudioActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Loads count rows after skipping skip, newest first. A skip of 0 replaces infos, and
     * isRefresh adds the footer back and reopens paging.
     */
    void getSajiaopk(final int skip, final boolean isRefresh) {
        BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
        query.setLimit(count);
        query.setSkip(skip);
        query.order("-createdAt");
        query.include("userinfo");
        query.findObjects(context, new FindListener<SajiaoUser>() {

            @Override
            public void onSuccess(List<SajiaoUser> users) {
                mv.setVisibility(View.GONE);
                mv.setDraw(false);
                // Cleared here and in onError, so a failed page is asked for again at the bottom.
                isDownloading = false;
                // A null reply is treated as the end of the data, so only the footer is removed
                // and infos is left as it was.
                if (users == null) {
                    listView.removeFooterView(footerview);
                } else {
                    // A skip of 0 means a first page or a refresh, so the old rows and the apk
                    // entry are dropped before the new rows are added.
                    if (skip == 0) {
                        infos.clear();
                        isapk = false;
                    }
                    infos.addAll(users);
                    adapter.notifyDataSetChanged();
                    // users is non-null in this branch, so this is a short-page test. With count 6,
                    // four rows end paging and remove the footer.
                    if (users != null && users.size() < count || (users == null)) {
                        listView.removeFooterView(footerview);
                        isFinished = true;
                    }
                    if (isRefresh) {
                        // Removing and then adding leaves exactly one footer, whether or not
                        // paging had ended before.
                        listView.removeFooterView(footerview);
                        listView.addFooterView(footerview);
                        isFinished = false;
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                mv.setVisibility(View.GONE);
                mv.setDraw(false);
                isDownloading = false;
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            if (adapter.player != null) {
                // Stops the player when the fragment leaves the screen. The player object is kept.
                adapter.player.stop();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Returns at once when the list is empty or missing.
        if (infos == null || infos.size() < 1) {
            return;
        }
        final SajiaoUser info = infos.get(position);
        // Only posts whose visible flag is false act on a tap. The apk entry has visible set to
        // true, so it is ignored.
        if (!info.isVisible()) {
            // Fetches the current server row, adds one to its zanNumber and writes it back. Only
            // when the write succeeds are the local row and the shown text updated.
            BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
            query.getObject(context, info.getObjectId(), new GetListener<SajiaoUser>() {
                @Override
                public void onSuccess(SajiaoUser user) {
                    if (user != null) {
                        user.setZanNumber(user.getZanNumber() + 1);
                        user.update(context, info.getObjectId(), new UpdateListener() {
                            @Override
                            public void onSuccess() {
                                Log.d("CUI", "更新成功");
                                infos.get(position).setZanNumber(infos.get(position).getZanNumber() + 1);
                                TextView zan_tv = (TextView) view.findViewById(R.id.zan);
                                String zanText = zan_tv.getText().toString();
                                // The text is a number followed by the one-character 赞 suffix. The
                                // suffix is cut off, the number is parsed and raised by one, and
                                // the suffix is added back, so "12赞" becomes "13赞".
                                zan_tv.setText(Integer.parseInt(zanText.substring(0, zanText.length() - 1)) + 1 + "赞");
                            }

                            @Override
                            public void onFailure(int code, String errorMsg) {
                                Log.d("CUI", "errorMsg:" + errorMsg);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
            // comment_tv and currentPosition are captured before the detail screen opens, so that
            // the result of request 1 updates this row.
            comment_tv = (TextView) view.findViewById(R.id.comment);

            currentPosition = position;
            Intent intent = new Intent(context, SajiaoPkDetailActivity.class);
            intent.putExtra("sajiaourl", info.getSajiaoUrl());
            intent.putExtra("address", info.getAddress());
            intent.putExtra("qq", info.getObjectId());
            intent.putExtra("filename", info.getFilename());
            intent.putExtra("gender", info.getGender());
            intent.putExtra("nickname", info.getNickname());
            intent.putExtra("avatarUrl", info.getFigureurl_qq_2());
            startActivityForResult(intent, 1);
        }
    }

    private int visibleLastIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The load starts only when scrolling has stopped and the last position, which
            // includes the footer, is visible.
            boolean flag = (view.getLastVisiblePosition() == view.getCount() - 1);
            if (flag && !isFinished && !isDownloading) {
                // the apk entry is not part of the paged data, so it is not counted in the skip
                if (isapk) {
                    getSajiaopk(adapter.getCount() - 1, false);
                } else {
                    getSajiaopk(adapter.getCount(), false);
                }
                Log.d("CUI", "bottom----");
                // Set after the call, so the flag blocks repeat loads until a result clears it.
                isDownloading = true;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (data != null && data.getExtras() != null && comment_tv != null) {
                    // The "add" extra is added to the stored comment count, and the text is
                    // rebuilt from that count rather than parsed. The substring is used only for
                    // logging.
                    int add = data.getExtras().getInt("add");
                    infos.get(currentPosition).setCommentNumber(infos.get(currentPosition).getCommentNumber() + add);

                    String zanText = comment_tv.getText().toString();
                    Log.d("CUI", "zanText.substring(0,zanText.length()-2):" + zanText.substring(0, zanText.length() - 2));
                    comment_tv.setText(infos.get(currentPosition).getCommentNumber() + "评论");
                }
                break;

            case 2:
                if (data != null && data.getExtras() != null) {
                    // isShow from the recorder decides whether a hint toast appears. The list
                    // itself is not reloaded here.
                    boolean isShow = data.getExtras().getBoolean("isShow");
                    if (isShow) {
                        Toast.makeText(context, "下拉刷新可以看到刚刚上传的内容哦", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * onComplete casts the response to JSONObject and passes it to doComplete, which subclasses
     * override. Errors and cancels show toasts. A subclass that overrides onComplete and calls
     * super still reaches doComplete.
     */
    public class BaseUIListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, e.errorMessage,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "取消操作",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes resume and pause to StatService so that time on this page is counted.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
