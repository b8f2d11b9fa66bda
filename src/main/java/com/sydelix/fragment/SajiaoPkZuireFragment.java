/*
 * Shows a paged list of voice posts loaded from Bmob, sorted by like count, with one optional
 * promotion row appended from a separate "apk" table. The first page loads when the view is first
 * set up. Later pages load when the list comes to rest at its footer, and pull-to-refresh reloads
 * from offset zero. The flags isFinished, isDownloading and isapk are shared between the scroll
 * handler and the query callbacks, and they decide whether and from which offset the next page is
 * requested. Tapping the avatar either starts a QQ login or opens the recorder. Tapping a row adds
 * a like and opens the detail screen, whose result updates that row's comment count.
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

public class SajiaoPkZuireFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    private ImageButton avatar;
    PullToRefreshListView listView;
    private Activity context;
    private SajiaoPkAdapter adapter;
    private View footerview;
    /**
     * Page size for each Bmob query; a page shorter than this means the server has no more rows.
     */
    private static int count = 6;
    /**
     * True while the promotion row from getApk sits in infos; it is reset whenever the first page
     * is reloaded.
     */
    private boolean isapk;
    /**
     * Set once a short page arrives, so scrolling stops requesting more; a refresh clears it
     * again.
     */
    private boolean isFinished = false;
    /**
     * Guards against issuing a second page request while one is still in flight.
     */
    private boolean isDownloading = false;
    private MediaRecorder recorder;

    private int visibleLastIndex = 0;

    MetaballView metaballView;
    private ImageView loading;

    /**
     * Backing list shared with the adapter; every change here is followed by notifyDataSetChanged
     * so the list view stays in step.
     */
    private ArrayList<SajiaoUser> infos;
    DisplayImageOptions options;
    private View mainView;

    private Tencent mTencent;
    private TextView comment_tv;

    private int currentPosition; // 当前点击的条目位置
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        infos = new ArrayList<SajiaoUser>();
        context = getActivity();
        Log.d("cao", "SajiaoPkZuireFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across view re-creation, so it must be detached from its old
        // parent before being returned; adding a view that still has a parent throws
        // IllegalStateException.
        if (mainView == null)
        {
            mainView = inflater.inflate(R.layout.activity_sajiao_pk, null);
        }
        else
        {
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null)
            {
                parent.removeView(mainView);
            }
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d("cao", "SajiaoPkZuireFragment onActivityCreated");
        View view = getView();
        // The avatar is only null on the first pass, so listeners, adapter, footer and the initial
        // queries are set up once per fragment instance even when the view is reused.
        if (avatar == null)
        {
            metaballView = (MetaballView) view.findViewById(R.id.metaball);
            avatar = (ImageButton) view.findViewById(R.id.login);
            avatar.setOnClickListener(this);
            adapter = new SajiaoPkAdapter(context, infos);
            listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
            footerview = LayoutInflater.from(context).inflate(R.layout.bottom_loading, null);
            listView.addFooterView(footerview);
            footerview.requestFocus();
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // Reloads from offset zero, which clears infos in the callback;
                    // onRefreshComplete runs right away, before that asynchronous result arrives.
                    getSajiaopk(0, true);
                    listView.onRefreshComplete();
                }
            });
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.banner_adcontainer);

            // Both queries are asynchronous, and their results may arrive in either order; if the
            // first page lands after the promotion row, the skip==0 branch clears that row out
            // again.
            getSajiaopk(0, false);

            getApk();
        }

    }

    void getApk()
    {
        // Newest entry first, and only element 0 of the result is used, so at most one promotion
        // row is added per call.
        BmobQuery<Apk> query = new BmobQuery<Apk>("apk");
        query.order("-createdAt");
        query.findObjects(context, new FindCallback()
        {
            @Override
            public void onSuccess(JSONArray array)
            {
                if (array != null && array.length() > 0)
                {
                    try
                    {
                        JSONObject obj = array.getJSONObject(0);
                        Log.d("CUI", "obj:" + obj.toString());
                        Apk ad = JSON.parseObject(obj.toString(), Apk.class);

                        // The row is built only when App.isAppsVisible() allows it; the promotion
                        // fields are mapped onto SajiaoUser setters, for example the size onto
                        // address and the thumbnail onto filename.
                        if (App.isAppsVisible())
                        {
                            SajiaoUser sa = new SajiaoUser();
                            sa.setNickname(ad.getApkName());
                            sa.setAddress(ad.getApkSize());
                            sa.setGender("女");
                            // Visible rows are skipped by onItemClick, so tapping the promotion
                            // row neither likes it nor opens the detail screen.
                            sa.setVisible(true);
                            sa.setDisc(ad.getApkContent());
                            sa.setSajiaoUrl(ad.getApkUrl());
                            sa.setFigureurl_qq_2(ad.getApkImageUrl());
                            sa.setFilename(ad.getApkthumb());
                            infos.add(sa);
                            adapter.notifyDataSetChanged();
                            isapk = true;
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg)
            {
            }
        });
    }

    void initTencent()
    {
        Toast.makeText(context, "亲，正在为您登录哦,一定要同意哦！", Toast.LENGTH_LONG).show();
        // Requests the simple user-info scope; on success the token is used for a second call that
        // fetches the profile.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        mTencent.login(context, "get_simple_userinfo", new BaseUIListener()
        {
            @Override
            protected void doComplete(JSONObject obj)
            {
                super.doComplete(obj);
                UserInfo info = new UserInfo(context, mTencent.getQQToken());
                info.getUserInfo(new BaseUIListener()
                {
                    @Override
                    public void onComplete(Object response)
                    {
                        // The superclass casts the response to JSONObject and forwards it to the
                        // empty doComplete, so the real work here is parsing and saving the
                        // profile.
                        super.onComplete(response);
                        Log.d("CUI", "r:" + response.toString());
                        NewUserInfo userinfo = JSON.parseObject(response.toString(),
                                NewUserInfo.class);
                        if (userinfo != null)
                        {
                            userinfo.save();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // A saved NewUserInfo stands for a logged-in user; without one, the tap starts QQ login
        // and returns instead of opening the recorder.
        NewUserInfo userinfo = NewUserInfo.getAll();
        if (userinfo == null)
        {
            initTencent();
            return;
        }
        Intent intent = new Intent(context, RecordAudioActivity.class);
        // Request code 2 is handled in onActivityResult, which shows a hint to pull down when the
        // recorder reports "isShow".
        startActivityForResult(intent, 2);
    }

    void getSajiaopk(final int skip, final boolean isRefresh)
    {
        BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
        query.setLimit(count);
        query.setSkip(skip);
        query.include("userinfo");
        // Sorted by descending like count; skip and limit page through that order, so a like that
        // changes between pages can shift rows across page boundaries.
        query.order("-zanNumber");
        query.findObjects(context, new FindListener<SajiaoUser>()
        {

            public void onSuccess(List<SajiaoUser> users)
            {
                // The loading animation is hidden and isDownloading cleared on both success and
                // error, so a failed page can be retried by scrolling again.
                metaballView.setVisibility(View.GONE);
                metaballView.setDraw(false);
                isDownloading = false;

                if (users == null)
                {
                    listView.removeFooterView(footerview);
                    return;
                }
                // Offset zero means a fresh first page, so earlier rows and the promotion row are
                // dropped before the new rows are added.
                if (skip == 0)
                {
                    infos.clear();
                    isapk = false;
                }
                infos.addAll(users);
                adapter.notifyDataSetChanged();
                // A page of fewer than six rows marks the end: for example, four rows back with
                // count 6 removes the footer and stops further loads.
                if (users != null && users.size() < count || users == null)
                {
                    listView.removeFooterView(footerview);
                    isFinished = true;

                }
                // On refresh the footer is removed and added again so that exactly one copy is
                // present, and isFinished is cleared so paging can resume even after a short page.
                if (isRefresh)
                {
                    listView.removeFooterView(footerview);
                    listView.addFooterView(footerview);
                    isFinished = false;
                }

            }

            @Override
            public void onError(int code, String msg)
            {

                metaballView.setVisibility(View.GONE);
                metaballView.setDraw(false);
                isDownloading = false;
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }

        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops any audio the adapter is playing when the fragment leaves the screen.
        if (adapter != null && adapter.player != null)
        {
            adapter.player.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
    {
        if (infos != null && infos.size() >= 1)
        {
            final SajiaoUser info = infos.get(position);
            if (!info.isVisible())
            {

                // The object is fetched again so the increment starts from the server's current
                // like count rather than the possibly stale local copy.
                BmobQuery<SajiaoUser> query = new BmobQuery<SajiaoUser>();
                query.getObject(context, info.getObjectId(), new GetListener<SajiaoUser>()
                {

                    @Override
                    public void onSuccess(SajiaoUser user)
                    {
                        if (user != null)
                        {
                            user.setZanNumber(user.getZanNumber() + 1);
                            user.update(context, info.getObjectId(), new UpdateListener()
                            {
                                @Override
                                public void onSuccess()
                                {
                                    Log.d("CUI", "更新成功");
                                    infos.get(position).setZanNumber(
                                            infos.get(position).getZanNumber() + 1);
                                    // The row label is expected to be a number followed by a
                                    // one-character suffix: "12赞" loses its last character, "12"
                                    // parses to 12, and the label becomes "13赞".
                                    TextView zan = (TextView) view.findViewById(R.id.zan);
                                    String zanText = zan.getText().toString();
                                    zan.setText(
                                            Integer.parseInt(zanText.substring(0, zanText.length() - 1))
                                                    + 1 + "赞");
                                }

                                @Override
                                public void onFailure(int code, String msg)
                                {
                                    Log.d("CUI", "errorMsg:" + msg);

                                }
                            });
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg)
                    {
                    }
                });
                 // The detail screen is opened at once, in parallel with the like request, and the
                 // row's comment label and position are kept for onActivityResult with request
                 // code 1.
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
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // For example, a first visible item of 3 with 5 items visible gives a last index of 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // getCount includes the footer, so the condition holds only when scrolling stops with the
        // footer row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1)
        {
            if (!isFinished && !isDownloading)
            {
                // 推广条目不计入服务端的分页偏移
                if (isapk)
                {

                    // If the adapter reports 7 rows and one of them is the promotion row, the
                    // request skips 6, which is the number of server rows already shown.
                    getSajiaopk(adapter.getCount() - 1, false);
                }
                else
                {
                    getSajiaopk(adapter.getCount(), false);
                }

                Log.d("CUI", "bottom----");
                // The flag blocks repeat loads until a result clears it.
                isDownloading = true;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1:
                // The result carries "add", the number of comments posted in the detail screen;
                // for example, a count of 4 plus an "add" of 2 becomes 6, and the label reads
                // "6评论".
                if (data != null && data.getExtras() != null && comment_tv != null)
                {
                    int add = data.getExtras().getInt("add");
                    infos.get(currentPosition).setCommentNumber((infos.get(currentPosition).getCommentNumber() + add) );
                    String zanText = comment_tv.getText().toString();
                    Log.d("CUI", "zanText.substring(0,zanText.length()-2):" + zanText.substring(0,zanText.length()-2));
                    comment_tv.setText(infos.get(currentPosition).getCommentNumber() + "评论");
                }
                break;
            case 2:
                if (data != null && data.getExtras() != null)
                {
                    boolean isShow = data.getExtras().getBoolean("isShow");
                    if (isShow)
                    {
                        Toast.makeText(context, "下拉刷新可以看到刚刚上传的内容哦", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            default:
                break;
        }
    }

    public void onResume()
    {
        super.onResume();
        // Baidu statistics page tracking; each onResume is paired with the onPause below.
        StatService.onResume(this);
    }

    public void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * QQ登录及获取用户信息的回调，失败或取消时提示用户。
     */
    public class BaseUIListener implements IUiListener
    {
        /**
         * Casts the raw response to JSONObject and hands it to doComplete; subclasses override
         * either method depending on which form they need.
         */
        @Override
        public void onComplete(Object response)
        {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values)
        {
        }

        @Override
        public void onError(UiError e)
        {
            // Both error and cancel only show a toast; nothing is retried and no login state is
            // stored.
            Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel()
        {
            Toast.makeText(context, "取消操作", Toast.LENGTH_SHORT).show();
        }
    }

}
