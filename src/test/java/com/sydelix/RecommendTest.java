/*
 * Covers the recommend grid on the first pager tab and its detail screen. The tests check paging
 * by zan count with a footer cell, playing a clip and counting a zan, and opening the detail with
 * the row's fields. They also check the races between a clip download and either a second tap or a
 * back press. open() builds the side activity and waits for the grid, rows() seeds the table, and
 * the ClipCase helpers check which file a player ends on.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.sydelix.fragment.RecommendFragment;
import com.sydelix.sajiao.activity.RecommendDetailActivity;
import com.sydelix.sajiao.activity.SajiaoPkDetailActivity;
import com.sydelix.sajiao.activity.StudySajiaoDetailActivity;
import com.sydelix.sajiao.activity.SideActivity;
import com.sydelix.sajiao.adapter.RecommendFragmentAdapter;
import com.sydelix.sajiao.adapter.StudySajiaoDetailAdapter;
import com.sydelix.sajiao.ui.FooterView;
import java.io.File;
import java.util.StringJoiner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RecommendTest extends ClipCase {
    /**
     * These fields are set by open() and read by cell(), zan() and toBottom(), so open() must run
     * first in every grid test.
     */
    private SideActivity side;
    private RecommendFragment tab;
    private GridView gv;

    /** Rows r0..r(n-1) with zanNumber = index, clip s<i>.mp3. */
    private static void rows(int n) throws Exception {
        StringJoiner j = new StringJoiner(",", "[", "]");
        // The grid lists the highest zan first, so rows(3) shows r2, r1, r0, and cell(0) is the
        // row whose clip is s2.mp3.
        for (int i = 0; i < n; i++)
            j.add("{\"objectId\":\"r" + i + "\",\"zanNumber\":" + i + ",\"content\":\"c" + i + "\",\"shengyingPath\":{\"filename\":\"s"
                    + i + ".mp3\",\"url\":\"m/s" + i + ".mp3\"},\"thumbImage\":{\"filename\":\"t.jpg\",\"url\":\"m/t.jpg\"}}");
        table("sajiaoShengying", j.toString());
    }

    private void open(int cells) {
        side = Robolectric.buildActivity(SideActivity.class).setup().get();
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
        // position 0 is the recommend tab.
        tab = (RecommendFragment) side.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        gv = (GridView) tab.getView().findViewById(R.id.gv);
        // cells includes a footer cell when one is shown: 12 rows give a first page of 10 plus a
        // footer, hence open(11), while 3 rows give just 3.
        idleUntil(() -> gv.getCount() == cells);
    }

    private View cell(int position) {
        return gv.getAdapter().getView(position, null, gv);
    }

    private String zan(int position) {
        return ((TextView) cell(position).findViewById(R.id.love)).getText().toString();
    }

    private void toBottom() {
        // Selecting the last position and laying out at 480x800 makes it the last visible one, as
        // the assertion checks; the fragment is then told the scroll went idle.
        gv.setSelection(gv.getCount() - 1);
        gv.layout(0, 0, 480, 800);
        assertEquals(gv.getCount() - 1, gv.getLastVisiblePosition());
        tab.onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesByZanWithAFooterAndStopsAfterAShortPage() throws Exception {
        rows(12);
        open(11);
        // Highest zan first with ten rows a page: cell 0 holds r11 and cell 9 holds r2.
        assertEquals("11", zan(0));
        assertEquals("2", zan(9));
        assertTrue(cell(10) instanceof FooterView);
        gv.performItemClick(cell(10), 10, 0);
        assertNull(shadowOf(side).getNextStartedActivity());
        // Even with a page request set to fail by failNextPage, the next bottom must still bring
        // the count to 12.
        failNextPage("sajiaoShengying", this::toBottom);
        toBottom();
        idleUntil(() -> gv.getCount() == 12);
        assertEquals("1", zan(10));
        assertEquals("0", zan(11));
        // Two more rows now exist, but the previous page returned 2 of a possible 10, so a further
        // bottom must leave the grid at 12.
        rows(14);
        toBottom();
        idle();
        assertEquals(12, gv.getCount());
    }

    @Test
    public void playPlaysTheKeptClipAddsAZanAndTapOpensTheDetail() throws Exception {
        rows(3);
        open(3);
        // keep makes r2's clip s2.mp3 a local file, and plays then expects the adapter's player to
        // end on that file.
        File clip = keep("s2.mp3");
        cell(0).findViewById(R.id.play).performClick();
        plays(() -> ((RecommendFragmentAdapter) gv.getAdapter()).player, clip);
        idle();
        // The server list keeps insert order, so index 2 is r2, whose zan goes from 2 to 3 after
        // one play.
        assertEquals(3, server("sajiaoShengying").getJSONObject(2).getIntValue("zanNumber"));
        assertEquals("3", zan(0));
        // Cell 1 is r1; the started intent must carry its id, content, clip url, clip name and
        // thumbnail url.
        gv.performItemClick(cell(1), 1, 0);
        Intent i = shadowOf(side).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("r1", i.getStringExtra("id"));
        assertEquals("c1", i.getStringExtra("content"));
        assertEquals("m/s1.mp3", i.getStringExtra("play_url"));
        assertEquals("s1.mp3", i.getStringExtra("name"));
        assertEquals("m/t.jpg", i.getStringExtra("imageUrl"));
    }

    @Test
    public void detailShowsTheTextAndPlaysAndStopsTheDownloadedClip() throws Exception {
        // No local copy is kept here, so play must first fetch the served clip, which the toast
        // announces, and the player must end on the stored sajiao/s1 file.
        serve(CLIP);
        Intent in = new Intent(app(), RecommendDetailActivity.class).putExtra("id", "r1").putExtra("imageUrl", "m/t.jpg")
                .putExtra("content", "c1").putExtra("play_url", "m/s1.mp3").putExtra("name", "s1.mp3");
        RecommendDetailActivity a = Robolectric.buildActivity(RecommendDetailActivity.class, in).setup().get();
        assertEquals("c1", ((TextView) a.findViewById(R.id.content)).getText().toString());
        View play = a.findViewById(R.id.play);
        play.performClick();
        assertEquals("正在为您下载，请稍后...", ShadowToast.getTextOfLatestToast());
        plays(() -> ReflectionHelpers.getField(a, "player"), stored("sajiao/s1"));
        assertEquals(R.drawable.pause, icon(play));
        // A second tap pauses without clearing the player: the field still holds a player that is
        // not playing, and the icon is back to play.
        play.performClick();
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(a, "player")).isPlaying());
        assertEquals(R.drawable.play, icon(play));
    }

    @Test
    public void aLateDownloadLeavesTheClipTappedAfterItPlaying() throws Exception {
        rows(2);
        open(2);
        serve(CLIP);
        File clip = keep("s1.mp3");
        // cell(1) is r0, whose clip has to be fetched, and cell(0) is r1, whose clip is kept;
        // after tapping r0 then r1, the player must end on r1's clip.
        tapBoth(cell(1).findViewById(R.id.play), cell(0).findViewById(R.id.play));
        plays(() -> ((RecommendFragmentAdapter) gv.getAdapter()).player, clip);
    }

    @Test
    public void aClipDownloadThatEndsAfterBackPlaysNothing() throws Exception {
        serve(CLIP);
        Intent in = new Intent().putExtra("play_url", "m/s1.mp3").putExtra("name", "s1.mp3").putExtra("qq", "s0")
                .putExtra("avatarUrl", "fig").putExtra("filename", "c.mp3").putExtra("sajiaourl", "http://clip.example/c.mp3");
        Activity recommend = Robolectric.buildActivity(RecommendDetailActivity.class, in).setup().get();
        Activity pk = Robolectric.buildActivity(SajiaoPkDetailActivity.class, in).setup().get();
        // In each pair, play or start is tapped first and back second; afterwards both player
        // fields must still be null.
        tapBoth(recommend.findViewById(R.id.play), recommend.findViewById(R.id.back));
        tapBoth(pk.findViewById(R.id.start), pk.findViewById(R.id.back));
        assertNull(ReflectionHelpers.getField(recommend, "player"));
        assertNull(ReflectionHelpers.getField(pk, "player"));
        // The study detail opened with the sajiao extra t must list exactly this one row before
        // its start button is tapped.
        table("sajiaoShengying", "[{\"title\":\"t\",\"shengyingPath\":{\"filename\":\"a.mp3\",\"url\":\"m/a.mp3\"}}]");
        Activity study = Robolectric.buildActivity(StudySajiaoDetailActivity.class, new Intent().putExtra("sajiao", "t")).setup().get();
        ListView lv = study.findViewById(R.id.sajiao_detail_lv);
        idleUntil(() -> lv.getCount() == 1);
        tapBoth(lv.getAdapter().getView(0, null, lv).findViewById(R.id.start), study.findViewById(R.id.back));
        assertNull(((StudySajiaoDetailAdapter) lv.getAdapter()).player);
    }
}
