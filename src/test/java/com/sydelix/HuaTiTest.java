/*
 * Tests the topic screens. HuaTiActivity lists NewHuatiInfo rows newest first, six to a page,
 * behind a HeaderViewListAdapter, so count and cell read the wrapped adapter. Scrolling to the
 * bottom loads the next page, and a pull from the top reloads the first. Other tests cover tapping
 * a row, the publish button's gating on sign-in, App.isAppsVisible and App.isPublish, a sign-in
 * that fails, and HuaTiDetailActivity loading one topic's comments and sending a new one. Most
 * steps are asynchronous, so assertions follow idle or idleUntil.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.HuaTiActivity;
import com.sydelix.sajiao.activity.HuaTiDetailActivity;
import com.sydelix.sajiao.activity.MainActivity;
import com.sydelix.sajiao.activity.PublishHuaTiActivity;
import com.sydelix.sajiao.activity.RecommendAppActivity;
import com.sydelix.sajiao.bean.CommentUser;
import com.sydelix.sajiao.bean.NewHuatiInfo;
import com.sydelix.sajiao.bean.NewUserInfo;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HuaTiTest extends AppCase {
    @Test
    public void topicsNewestFirstSixAPageMoreAtTheBottomAndPullRefreshes() throws Exception {
        // Topics t0 to t6 are saved in order, so newest first puts t6 at index 0, and the six-row
        // first page leaves only t0 for the second page.
        for (int i = 0; i < 7; i++) topic("t" + i, false, 0);
        HuaTiActivity a = Robolectric.buildActivity(HuaTiActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        idleUntil(() -> count(lv) == 6);
        assertEquals("t6", text(cell(lv, 0), R.id.title));
        SajiaoListTest.texts(lv, R.id.title);
        // The last child is the footer. It has no title view, which is what tells it apart from a
        // topic row here.
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        assertNull(footer.findViewById(R.id.title));
        long tap = SystemClock.uptimeMillis();
        // A down and up at the footer's position is a plain tap. Even after a second of looper
        // time it must start no activity; more rows come only from scrolling.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            lv.dispatchTouchEvent(MotionEvent.obtain(tap, tap, action, 50, footer.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Selecting the last item and then reporting SCROLL_STATE_IDLE triggers the next page, so
        // the count goes from 6 to 7 with t0 last.
        lv.setSelection(lv.getCount() - 1);
        idle();
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> count(lv) == 7);
        assertEquals("t0", text(cell(lv, 6), R.id.title));
        // t7 is saved after the first page has loaded, so it can only appear through a refresh.
        topic("t7", false, 0);
        lv.setSelection(0);
        idle();
        long t = SystemClock.uptimeMillis();
        // Each event is {action, y}. A down at y 10, moves to 60 and then 400, and an up at 400
        // together form a pull-to-refresh drag. Afterwards the list must be back to a single page
        // of six, with t7 first.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        idleUntil(() -> count(lv) == 6 && "t7".equals(text(cell(lv, 0), R.id.title)));
    }

    @Test
    public void tapOnPictureToastsElseAddsOneZanAndOpensTheDetail() throws Exception {
        // Signing in first means topic() attaches the current user, so the row's nickname text can
        // be checked.
        signIn();
        NewHuatiInfo plain = topic("plain", false, 2);
        // pic is saved after plain, so newest first puts pic at index 0 and plain at index 1.
        topic("pic", true, 0);
        HuaTiActivity a = Robolectric.buildActivity(HuaTiActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        idleUntil(() -> count(lv) == 2 && lv.getChildCount() > 1);
        // Tapping the topic that has an image only shows the under-review toast and starts
        // nothing.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        idle();
        assertEquals("图片正在审核中，暂时不能预览", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        View row = lv.getChildAt(1);
        assertEquals("小红发起话题", text(row, R.id.nickname));
        // Tapping the plain topic opens the detail screen with the topic's objectId in the "qq"
        // extra. It also adds one zan, so 2 becomes 3, first on the row and then in the server
        // row.
        lv.performItemClick(row, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(HuaTiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(plain.getObjectId(), detail.getStringExtra("qq"));
        idleUntil(() -> "3赞".equals(text(row, R.id.zan)));
        assertEquals(3, server("NewHuatiInfo").getJSONObject(0).getIntValue("zanNumber"));
    }

    @Test
    public void publishSignsInThenAsksForAnAppUnlessUnlockedElseOpensTheEditor() throws Exception {
        HuaTiActivity a = Robolectric.buildActivity(HuaTiActivity.class).setup().get();
        // Not signed in, a publish tap starts nothing and shows the cancel toast.
        assertNull(publish(a));
        assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
        signIn();
        // Signed in with apps visible but publishing still locked, the tap opens
        // RecommendAppActivity and sets WhichJingru to 2. That is the value InstallAppReceiverTest
        // uses to unlock publishing after an install.
        App.setAppsVisible(true);
        assertEquals(RecommendAppActivity.class.getName(), publish(a).getComponent().getClassName());
        assertEquals(2, MainActivity.WhichJingru);
        App.setPublish(true);
        assertEquals(PublishHuaTiActivity.class.getName(), publish(a).getComponent().getClassName());
        // With apps hidden, the editor opens even though the publish flag is cleared again.
        App.setAppsVisible(false);
        App.setPublish(false);
        Intent editor = publish(a);
        assertEquals(PublishHuaTiActivity.class.getName(), editor.getComponent().getClassName());
        // The editor's result code 2, with isShow true, makes the list show the toast telling the
        // user to pull down to see the new topic.
        shadowOf(a).receiveResult(editor, 2, new Intent().putExtra("isShow", true));
        assertEquals("下拉刷新可以看到刚刚上传的内容哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignInThatCanNeitherSignUpNorLogInClosesItsDialog() throws Exception {
        // With "{" as the _User table, sign-in can neither sign up nor log in. The wait still ends
        // once a local user is stored, and the sign-in dialog must be closed by then.
        table("_User", "{");
        qqAccount("小红", "f");
        HuaTiActivity a = Robolectric.buildActivity(HuaTiActivity.class).setup().get();
        a.findViewById(R.id.publish_huati).performClick();
        idleUntil(() -> NewUserInfo.getAll() != null);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailShowsTheTopicAndItsCommentsAndSendsOne() throws Exception {
        NewHuatiInfo t = new NewHuatiInfo();
        // The topic starts with commentNumber 1, and two CommentUser rows already exist: one for
        // this topic and one for another id.
        t.setCommentNumber(1);
        t.save(app());
        comment(t.getObjectId());
        comment("other");
        Intent in = new Intent(app(), HuaTiDetailActivity.class).putExtra("qq", t.getObjectId())
                .putExtra("nickname", "小明").putExtra("content", "说点什么");
        HuaTiDetailActivity a = Robolectric.buildActivity(HuaTiDetailActivity.class, in).setup().get();
        assertEquals("小明", text(a.getWindow().getDecorView(), R.id.nickname));
        assertEquals("说点什么", text(a.getWindow().getDecorView(), R.id.content));
        ListView lv = (ListView) a.findViewById(R.id.detail_listview);
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        View send = a.findViewById(R.id.send_comment);
        // The first send, made while signed out, shows the cancel toast. The second, signed in but
        // with empty input, shows the empty-comment toast and must not add a server row, so the
        // count stays at 2.
        send.performClick();
        idle();
        assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
        signIn();
        send.performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server("CommentUser").size());
        ((TextView) a.findViewById(R.id.input_comment)).setText("好话题");
        // A non-empty comment becomes the third CommentUser row, linked to the topic through
        // commentid, and it raises the topic's commentNumber from 1 to 2.
        send.performClick();
        idleUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("好话题", server("CommentUser").getJSONObject(2).getString("commentContent"));
        assertEquals(t.getObjectId(), server("CommentUser").getJSONObject(2).getString("commentid"));
        assertEquals(2, server("NewHuatiInfo").getJSONObject(0).getIntValue("commentNumber"));
        // Going back must set a result whose "add" extra is 1, the one comment sent in this test.
        a.onBackPressed();
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("add", 0));
    }

    private static NewHuatiInfo topic(String title, boolean image, int zan) {
        NewHuatiInfo t = new NewHuatiInfo();
        t.setTitle(title);
        t.setHasImage(image);
        t.setZanNumber(zan);
        // The topic takes whoever is the current Bmob user at call time, so callers sign in first
        // whenever the row's user matters.
        t.setUser(BmobUser.getCurrentUser(app(), NewUserInfo.class));
        t.save(app());
        return t;
    }

    private static void comment(String id) {
        CommentUser c = new CommentUser();
        c.setCommentid(id);
        c.save(app());
    }

    private static Intent publish(HuaTiActivity a) {
        a.findViewById(R.id.publish_huati).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static int count(ListView lv) {
        // Header and footer views make the adapter a HeaderViewListAdapter, so the count is read
        // from the wrapped adapter to leave them out.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View cell(ListView lv, int i) {
        // This builds a fresh view with a null convertView instead of reading a child, so a row
        // that is off screen can still be checked.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Keeps a QQ user on the device and makes it the current Bmob user. */
    static NewUserInfo signIn() {
        NewUserInfo u = new NewUserInfo();
        u.setNickname("小红");
        u.setCity("深圳");
        u.setUsername("tok");
        u.setPassword("222");
        // The user is saved locally and then signed up on Bmob. Both callbacks ignore the outcome,
        // and idle lets the sign-up finish before the user is returned.
        u.save();
        u.signUp(app(), new SaveListener() {
            @Override public void onSuccess() {}
            @Override public void onFailure(int code, String msg) {}
        });
        idle();
        return u;
    }
}
