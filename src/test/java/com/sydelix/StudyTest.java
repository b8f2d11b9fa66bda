/*
 * Tests the study screens: the topic grid, and the detail list of voice clips for one topic with
 * playback through the adapter's player. Rows of the sajiaoShengying table are written with
 * table(), and the detail screen loads them by title. The list fills only after the looper runs. A
 * tap on a row's start button plays or stops its clip and swaps the button icon.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.StudySajiaoActivity;
import com.sydelix.sajiao.activity.StudySajiaoDetailActivity;
import com.sydelix.sajiao.adapter.StudySajiaoDetailAdapter;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StudyTest extends ClipCase {
    @Test
    public void sixteenTopicsAndATapOpensItsDetail() {
        StudySajiaoActivity a = Robolectric.buildActivity(StudySajiaoActivity.class).setup().get();
        GridView gv = (GridView) a.findViewById(R.id.study_sajiao_gv);
        assertEquals(16, gv.getCount());
        // This builds a fresh cell for position 4, and its top text is what the started intent
        // must carry as the "sajiao" extra.
        View cell = gv.getAdapter().getView(4, null, gv);
        gv.performItemClick(cell, 4, 4);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StudySajiaoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(((TextView) cell.findViewById(R.id.study_sajiao_top_text)).getText(), i.getStringExtra("sajiao"));
    }

    @Test
    public void detailListsTheTopicsClipsAndPlaysAndStopsOne() throws Exception {
        String row = "{\"title\":\"%s\",\"content\":\"%s\",\"shengyingPath\":{\"filename\":\"%s.mp3\",\"url\":\"m/%s.mp3\"}}";
        // There are three rows, two titled 向我求婚 (c1 and c3), so the detail list for that title has
        // 2 items and item 1 is c3.
        table("sajiaoShengying", "[" + String.format(row, "向我求婚", "c1", "a", "a") + "," + String.format(row, "不玩游戏", "c2", "b", "b")
                + "," + String.format(row, "向我求婚", "c3", "c", "c") + "]");
        File clip = keep("c.mp3");
        StudySajiaoDetailActivity a = Robolectric.buildActivity(StudySajiaoDetailActivity.class,
                new Intent(app(), StudySajiaoDetailActivity.class).putExtra("sajiao", "向我求婚")).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.sajiao_detail_lv);
        idleUntil(() -> lv.getCount() == 2);
        assertEquals("向我求婚", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Index 1 is the second matching row in table order.
        View cell = lv.getAdapter().getView(1, null, lv);
        assertEquals("c3", ((TextView) cell.findViewById(R.id.sajiao_content)).getText().toString());
        View start = cell.findViewById(R.id.start);
        StudySajiaoDetailAdapter adapter = (StudySajiaoDetailAdapter) lv.getAdapter();
        start.performClick();
        // adapter.player is passed as a supplier so that the field is read only when plays()
        // checks it.
        plays(() -> adapter.player, clip);
        assertEquals(R.drawable.play_btn_pause, icon(start));
        start.performClick();
        assertFalse(adapter.player.isPlaying());
        assertEquals(R.drawable.play_btn_play, icon(start));
    }

    @Test
    public void aLateDownloadLeavesTheClipTappedAfterItPlaying() throws Exception {
        // There are two matching rows, a and c, and only c's file is kept beforehand. Tapping a
        // and then c checks that a fetch of a finishing later does not take over from c.
        String row = "{\"title\":\"向我求婚\",\"shengyingPath\":{\"filename\":\"%s.mp3\",\"url\":\"m/%s.mp3\"}}";
        table("sajiaoShengying", "[" + String.format(row, "a", "a") + "," + String.format(row, "c", "c") + "]");
        File clip = keep("c.mp3");
        serve(CLIP);
        StudySajiaoDetailActivity a = Robolectric.buildActivity(StudySajiaoDetailActivity.class,
                new Intent(app(), StudySajiaoDetailActivity.class).putExtra("sajiao", "向我求婚")).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.sajiao_detail_lv);
        idleUntil(() -> lv.getCount() == 2);
        View kept = lv.getAdapter().getView(1, null, lv).findViewById(R.id.start);
        tapBoth(lv.getAdapter().getView(0, null, lv).findViewById(R.id.start), kept);
        plays(() -> ((StudySajiaoDetailAdapter) lv.getAdapter()).player, clip);
        assertEquals(R.drawable.play_btn_pause, icon(kept));
    }
}
