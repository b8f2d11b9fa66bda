/*
 * Tests the paged, pull-to-refresh clip lists used by the newest and hottest tabs and by the pk,
 * my-clips and followed screens. The static helpers seed rows, lay a list out so every row becomes
 * a child, scroll it to the bottom, drag it down and tap a row; other test classes reuse rows()
 * and texts(). The tests cover paging around the promotion row, refresh, zan and comment counts,
 * retry after a failed page, and a clip download racing a second tap.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.HuaTiActivity;
import com.sydelix.sajiao.activity.MyGuanzhuDetailActivity;
import com.sydelix.sajiao.activity.MySajiaoPkActivity;
import com.sydelix.sajiao.activity.SajiaoPkActivity;
import com.sydelix.sajiao.activity.SajiaoPkDetailActivity;
import com.sydelix.sajiao.activity.SideActivity;
import com.sydelix.sajiao.adapter.SajiaoPkAdapter;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SajiaoListTest extends AppCase {
    /** SajiaoUser rows s0..s(n-1): s<i> by author f<i%2>, clip c<i>.mp3, created on day i+1, zanNumber (5*i)%n, 3 comments. */
    static void rows(int n) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++)
            b.append(String.format(",{\"objectId\":\"s%d\",\"nickname\":\"n%d\",\"figureurl_qq_2\":\"f%d\",\"zanNumber\":%d,\"filename\":\"c%d.mp3\","
                    + "\"commentNumber\":3,\"createdAt\":\"2015-01-%02d 10:00:00\"}", i, i, i % 2, 5 * i % n, i, i + 1));
        table("SajiaoUser", "[" + b.substring(1) + "]");
    }

    /** Lays the list out tall enough for every row and gives the texts of view id in its rows. */
    static List<String> texts(ListView lv, int id) {
        // A ListView builds children only for rows that fit, so a 30000 px tall layout makes every
        // row a child; children without the id, such as footers, are skipped.
        lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(30000, MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 30000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static List<String> names(ListView lv) {
        return texts(lv, R.id.nickname);
    }

    static void idleNames(ListView lv, String... expected) {
        idleUntil(() -> names(lv).equals(Arrays.asList(expected)));
    }

    static void scrollToEnd(ListView lv) {
        names(lv);
        ((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScrollStateChanged(lv, 0);
    }

    static void pullDown(ListView lv) {
        names(lv);
        // Down at y 10, then move and up at y 600: a 590 px downward drag from the top.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            lv.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
    }

    /** Taps row pos: one zan on the server and in the row, the detail of that row opens; add=2 back gives 5评论. */
    static void tapRow(Activity host, ListView lv, int pos, String id) throws Exception {
        names(lv);
        View row = lv.getChildAt(pos);
        TextView zan = row.findViewById(R.id.zan);
        // The count is read from the server, so the check holds whatever count was seeded.
        int before = server("SajiaoUser", id).getIntValue("zanNumber");
        assertEquals(before + "赞", zan.getText().toString());
        lv.performItemClick(row, pos, 0);
        // The row view is kept, so its text must change in place to one more zan.
        idleUntil(() -> zan.getText().toString().equals(before + 1 + "赞"));
        assertEquals(before + 1, server("SajiaoUser", id).getIntValue("zanNumber"));
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(SajiaoPkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("qq"));
        // Three seeded comments plus add 2 must show 5 in the same row.
        shadowOf(host).receiveResult(detail, 1, new Intent().putExtra("add", 2));
        assertEquals("5评论", ((TextView) row.findViewById(R.id.comment)).getText().toString());
    }

    static ListView tab(SideActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(page);
        // FragmentPagerAdapter tags pages android:switcher:<pager id>:<page>, and a page exists
        // only once the pager has created it, hence the wait.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page) != null);
        View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        return v.findViewById(R.id.pull_to_refresh_listview);
    }

    /** Two "apk" rows, 相恋 the newest; apps visible or not. */
    static void apkRows(boolean visible) throws Exception {
        App.setAppsVisible(visible);
        // Only the newer row, 相恋, has a size and url, and it is the one the lists show.
        table("apk", "[{\"apkName\":\"旧\",\"createdAt\":\"2014-01-01 10:00:00\"},{\"apkName\":\"相恋\",\"apkSize\":\"3\","
                + "\"apkUrl\":\"http://apk.example/x.apk\",\"createdAt\":\"2015-01-01 10:00:00\"}]");
    }

    @Test
    public void newestTabPagesPastThePromotionRowAndRefreshReplacesRows() throws Exception {
        rows(8);
        apkRows(true);
        SideActivity a = Robolectric.buildActivity(SideActivity.class).setup().get();
        ListView lv = tab(a, 1);
        // The first page is six rows newest first, n7 to n2, then the promotion row and one
        // footer.
        idleNames(lv, "n7", "n6", "n5", "n4", "n3", "n2", "相恋");
        assertEquals(1, lv.getFooterViewsCount());
        scrollToEnd(lv);
        // The next page brings n1 and n0; two rows is a short page, so the footer goes.
        idleNames(lv, "n7", "n6", "n5", "n4", "n3", "n2", "相恋", "n1", "n0");
        assertEquals(0, lv.getFooterViewsCount());
        ClipCase.keep("c0.mp3");
        // Row 8 is n0, and its kept clip starts playing before the refresh.
        lv.getChildAt(8).findViewById(R.id.start).performClick();
        SajiaoUser fresh = new SajiaoUser();
        fresh.setNickname("新");
        fresh.save(app());
        pullDown(lv);
        // Refresh replaces every row: the new row heads a fresh six-row page and the promotion row
        // is gone.
        idleNames(lv, "新", "n7", "n6", "n5", "n4", "n3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the clip of row 8 ends
        assertEquals(1, lv.getFooterViewsCount());
        scrollToEnd(lv);
        idleNames(lv, "新", "n7", "n6", "n5", "n4", "n3", "n2", "n1", "n0");
    }

    @Test
    public void hottestTabOrdersByZanAndATapAddsOneZan() throws Exception {
        rows(8);
        apkRows(false);
        SideActivity a = Robolectric.buildActivity(SideActivity.class).setup().get();
        ListView lv = tab(a, 2);
        // Hottest first from (5*i)%8: s3 with 7, s6 with 6, s1 with 5, s4 with 4, s7 with 3, s2
        // with 2. This is one page of six, with no promotion row since apps are hidden.
        idleNames(lv, "n3", "n6", "n1", "n4", "n7", "n2");
        tapRow(a, lv, 0, "s3");
    }

    @Test
    public void pkActivityPromotionDownloadAndRowTap() throws Exception {
        rows(3);
        apkRows(true);
        SajiaoUser mine = new SajiaoUser();
        mine.setUserinfo(HuaTiTest.signIn());
        mine.save(app());
        SajiaoPkActivity a = Robolectric.buildActivity(SajiaoPkActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.pull_to_refresh_listview);
        // The signed-in user's own row is newest, so it leads, followed by the three seeded rows
        // and then the promotion row.
        idleNames(lv, "小红", "n2", "n1", "n0", "相恋");
        assertEquals("来自深圳", texts(lv, R.id.address).get(0));
        TextView download = lv.getChildAt(4).findViewById(R.id.apk_download);
        // serve(null) must leave the button on 继续下载; once the server is restarted with apk bytes,
        // the second tap must reach 已完成 and start an installer intent.
        serve(null);
        download.performClick();
        idleUntil(() -> "继续下载".equals(download.getText().toString()));
        server.stop(0);
        serve("apk".getBytes());
        download.performClick();
        idleUntil(() -> "已完成".equals(download.getText().toString()));
        assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
        File clip = ClipCase.keep("c1.mp3");
        View play = lv.getChildAt(2).findViewById(R.id.start);
        play.performClick();
        // The list has footer views, so its adapter is a HeaderViewListAdapter wrapping the
        // SajiaoPkAdapter that owns the player.
        ClipCase.plays(() -> ((SajiaoPkAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).player, clip);
        assertEquals(R.drawable.play_btn_pause, ClipCase.icon(play));
        // Row 2 is n1, so the tap must raise s1's zan from (5*1)%3 = 2 to 3.
        tapRow(a, lv, 2, "s1");
    }

    @Test
    public void refreshDropsThePromotionRowAndTheNextPageFollowsOn() throws Exception {
        rows(8);
        apkRows(true);
        SideActivity side = Robolectric.buildActivity(SideActivity.class).setup().get();
        // Both the hottest tab and the pk screen are checked: a pull down drops the promotion row
        // and leaves six data rows, and the next page must bring only the last two.
        for (ListView lv : new ListView[] {tab(side, 2),
                Robolectric.buildActivity(SajiaoPkActivity.class).setup().get().findViewById(R.id.pull_to_refresh_listview)}) {
            idleUntil(() -> names(lv).contains("相恋"));
            pullDown(lv);
            idleUntil(() -> names(lv).size() == 6);
            scrollToEnd(lv);
            idleUntil(() -> names(lv).size() >= 8);
            // A final idle catches any extra page that would push the count past 8.
            idle();
            assertEquals(8, names(lv).size());
        }
    }

    /** A screen rebuilt (e.g. on rotation) while a detail was open gets its comment count back without the row. */
    @Test
    public void aCommentCountComingBackToARebuiltScreenIsDropped() throws Exception {
        rows(3);
        Intent back = new Intent().putExtra("add", 2);
        SideActivity side = Robolectric.buildActivity(SideActivity.class).setup().get();
        // With the default offscreen limit of one, selecting page 1 also makes the pager create
        // page 2, so both tab fragments exist below.
        tab(side, 1);
        for (int page = 1; page <= 2; page++)
            side.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).onActivityResult(1, 1, back);
        for (Class<? extends Activity> c : Arrays.asList(SajiaoPkActivity.class, MySajiaoPkActivity.class, MyGuanzhuDetailActivity.class, HuaTiActivity.class))
            ReflectionHelpers.callInstanceMethod(Activity.class, Robolectric.buildActivity(c).setup().get(), "onActivityResult",
                    ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, back));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainAtTheNextBottom() throws Exception {
        // With me set to f1, the odd-index rows (101 of 202) are mine, so my list also spans more
        // than one page.
        rows(202); // my clips come 100 a page
        NewUserInfo me = new NewUserInfo();
        me.setFigureurl_qq_2("f1");
        me.save();
        SideActivity side = Robolectric.buildActivity(SideActivity.class).setup().get();
        for (ListView lv : new ListView[] {tab(side, 1), tab(side, 2),
                Robolectric.buildActivity(SajiaoPkActivity.class).setup().get().findViewById(R.id.pull_to_refresh_listview),
                Robolectric.buildActivity(MySajiaoPkActivity.class).setup().get().findViewById(R.id.pull_to_refresh_listview),
                Robolectric.buildActivity(MyGuanzhuDetailActivity.class, new Intent().putExtra("figureurl_qq_2", "f1")).setup().get()
                        .findViewById(R.id.pull_to_refresh_listview)}) {
            // Footers are not data rows, so they are taken off the adapter count.
            IntSupplier rows = () -> lv.getAdapter().getCount() - lv.getFooterViewsCount();
            idleUntil(() -> rows.getAsInt() >= 6);
            int page = rows.getAsInt();
            // A page request is set to fail, yet the following bottom must still raise the row
            // count beyond the first page.
            failNextPage("SajiaoUser", () -> scrollToEnd(lv));
            scrollToEnd(lv);
            idleUntil(() -> rows.getAsInt() > page);
        }
    }

    @Test
    public void myClipsListsTheSignedInUsersRowsElseAsksToRecord() throws Exception {
        rows(4);
        // With no stored user, the screen asks the user to go record, and its neutral button must
        // finish the screen.
        MySajiaoPkActivity out = Robolectric.buildActivity(MySajiaoPkActivity.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("撒娇去", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(out.isFinishing());
        NewUserInfo me = new NewUserInfo();
        me.setFigureurl_qq_2("f1");
        me.save();
        MySajiaoPkActivity a = Robolectric.buildActivity(MySajiaoPkActivity.class).setup().get();
        // From rows(4) only s1 and s3 have author f1, listed newest first.
        idleNames(a.findViewById(R.id.pull_to_refresh_listview), "n3", "n1");
    }

    @Test
    public void aLateDownloadLeavesTheClipTappedAfterItPlaying() throws Exception {
        serve(ClipCase.CLIP);
        ArrayList<SajiaoUser> rows = new ArrayList<>();
        for (String name : new String[] {"c0.mp3", "c1.mp3"}) {
            SajiaoUser u = new SajiaoUser();
            u.setFilename(name);
            u.setSajiaoUrl("http://file.bmob.cn/m/" + name);
            rows.add(u);
        }
        File clip = ClipCase.keep("c1.mp3");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        // The adapter is built directly on a plain activity. c0 must be fetched from the served
        // clip while c1 is kept, and after tapping c0 then c1 the player must end on c1.
        SajiaoPkAdapter adapter = new SajiaoPkAdapter(a, rows);
        ClipCase.tapBoth(adapter.getView(0, null, lv).findViewById(R.id.start), adapter.getView(1, null, lv).findViewById(R.id.start));
        ClipCase.plays(() -> adapter.player, clip);
    }
}
