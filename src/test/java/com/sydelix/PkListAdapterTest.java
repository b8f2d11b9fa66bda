/*
 * Tests PkListAdapter rows. The text fields carry label prefixes, and the play button downloads
 * the row's clip to sajiao/<jingxuanID>, plays it through the adapter's player field and toggles
 * between the play and pause icons. The second test taps a row that has to download and then, at
 * once, a row whose clip is already kept. After the download ends, the kept clip must be what
 * plays.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.sydelix.sajiao.adapter.PkListAdapter;
import com.sydelix.sajiao.bean.JingxuanPkSajiao;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PkListAdapterTest extends ClipCase {
    @Test
    public void rowsShowTheAuthorAndPlayTogglesTheDownloadedClip() throws Exception {
        serve(CLIP);
        JingxuanPkSajiao pk = new JingxuanPkSajiao();
        pk.setNickname("小美");
        pk.setAddress("深圳");
        pk.setJingxuanID("j1");
        // The clip is saved under the jingxuanID without the extension, so this row's file is
        // stored("sajiao/j1").
        pk.setSajiaoUrl("m/j1.mp3");
        ArrayList<JingxuanPkSajiao> rows = new ArrayList<>();
        rows.add(pk);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        PkListAdapter adapter = new PkListAdapter(a, rows);
        lv.setAdapter(adapter);
        View row = adapter.getView(0, null, lv);
        assertEquals("昵称:小美", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals("来自：深圳", ((TextView) row.findViewById(R.id.address)).getText().toString());
        View play = row.findViewById(R.id.play);
        play.performClick();
        plays(() -> adapter.player, stored("sajiao/j1"));
        // getView is called with the same row as convertView, so the row is rebound and its icon
        // reflects the current player state: pause while playing, play once stopped.
        assertEquals(R.drawable.pause, icon(adapter.getView(0, row, lv).findViewById(R.id.play)));
        play.performClick();
        assertFalse(adapter.player.isPlaying());
        assertEquals(R.drawable.play, icon(adapter.getView(0, row, lv).findViewById(R.id.play)));
    }

    @Test
    public void aLateDownloadLeavesTheClipTappedAfterItPlaying() throws Exception {
        serve(CLIP);
        ArrayList<JingxuanPkSajiao> rows = new ArrayList<>();
        for (String id : new String[] {"j1", "j2"}) {
            JingxuanPkSajiao pk = new JingxuanPkSajiao();
            pk.setJingxuanID(id);
            pk.setSajiaoUrl("m/" + id + ".mp3");
            rows.add(pk);
        }
        // Only j2 is kept. Tapping j1 starts a download, and j2 can play at once. The download
        // finishing later must not replace j2 as the data source.
        File clip = keep("j2");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        PkListAdapter adapter = new PkListAdapter(a, rows);
        tapBoth(adapter.getView(0, null, lv).findViewById(R.id.play), adapter.getView(1, null, lv).findViewById(R.id.play));
        plays(() -> adapter.player, clip);
    }
}
