/*
 * Tests the detail screen of one clip row. open() seeds one SajiaoUser row s0 and two comments,
 * one for s0 and one for s9, and builds the screen from that row's extras. The tests check that
 * only s0's comment shows and that sending a comment updates the list, the server and the count.
 * They also check that play pauses on a second tap, follow takes effect once, and download is
 * gated by the app settings.
 */
package com.sydelix;

import static com.sydelix.SajiaoListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.MainActivity;
import com.sydelix.sajiao.activity.RecommendAppActivity;
import com.sydelix.sajiao.activity.SajiaoPkDetailActivity;
import com.sydelix.sajiao.bean.GuanzhuInfo;
import com.sydelix.sajiao.bean.NewUserInfo;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SajiaoDetailTest extends AppCase {
    private SajiaoPkDetailActivity open() throws Exception {
        SajiaoListTest.rows(1);
        table("CommentUser", "[{\"objectId\":\"c1\",\"commentid\":\"s0\",\"commentContent\":\"好听\"},"
                + "{\"objectId\":\"c2\",\"commentid\":\"s9\",\"commentContent\":\"别处\"}]");
        Intent i = new Intent().putExtra("qq", "s0").putExtra("nickname", "小美").putExtra("address", "深圳")
                .putExtra("gender", "女").putExtra("avatarUrl", "fig").putExtra("filename", "c.mp3")
                .putExtra("sajiaourl", "http://clip.example/c.mp3");
        return Robolectric.buildActivity(SajiaoPkDetailActivity.class, i).setup().get();
    }

    private static void toast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailShowsItsCommentsAndSendsOne() throws Exception {
        SajiaoPkDetailActivity a = open();
        ListView lv = a.findViewById(R.id.detail_listview);
        // Only c1 belongs to s0, so the list must show only its content.
        idleUntil(() -> texts(lv, R.id.content).equals(Arrays.asList("好听")));
        assertEquals("小美", texts(lv, R.id.nickname).get(0));
        qqAccount("小红", "fig2");
        // The first send, with a QQ account but no stored user info, only creates that info; the
        // comment table stays at 2 rows.
        a.findViewById(R.id.send_comment).performClick();
        idleUntil(() -> NewUserInfo.getAll() != null);
        assertEquals(2, server("CommentUser").size());
        a.findViewById(R.id.send_comment).performClick();
        toast("评论不能为空");
        EditText input = a.findViewById(R.id.input_comment);
        input.setText("真好听");
        a.findViewById(R.id.send_comment).performClick();
        idleUntil(() -> texts(lv, R.id.content).equals(Arrays.asList("好听", "真好听")));
        assertEquals("", input.getText().toString());
        assertEquals("小红", server("CommentUser").getJSONObject(2).getString("commentNickname"));
        assertEquals("s0", server("CommentUser").getJSONObject(2).getString("commentid"));
        // rows() gives every row 3 comments, so one sent comment must make 4.
        idleUntil(() -> server("SajiaoUser", "s0").getIntValue("commentNumber") == 4);
        a.findViewById(R.id.back).performClick();
        // Back reports the one added comment through the add extra.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("add", 0));
    }

    @Test
    public void playsFollowsOnceAndGatesTheDownload() throws Exception {
        SajiaoPkDetailActivity a = open();
        File clip = ClipCase.keep("c.mp3");
        texts(a.findViewById(R.id.detail_listview), R.id.content);
        View start = a.findViewById(R.id.start);
        start.performClick();
        ClipCase.plays(() -> ReflectionHelpers.getField(a, "player"), clip);
        // A second tap pauses: the icon returns to play and the player stops.
        start.performClick();
        assertEquals(R.drawable.play_btn_play, ClipCase.icon(start));
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(a, "player")).isPlaying());
        a.findViewById(R.id.guanzhu).performClick();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", ((TextView) a.findViewById(R.id.guanzhu)).getText().toString());
        assertTrue(GuanzhuInfo.isGuanzhu("fig"));
        // A second follow changes only the toast; the stored follow list still holds one entry.
        a.findViewById(R.id.guanzhu).performClick();
        assertEquals("已经关注了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GuanzhuInfo.getAll().size());
        // Four bytes are served, which download() then checks for in the saved file.
        serve("clip".getBytes());
        File saved = App.proceMusicAndSaveFile("c.mp3");
        download(a, saved);
        // With apps visible, download opens the app list and sets WhichJingru to 3 instead of
        // saving; setSave(true) then lets the next download save again.
        App.setAppsVisible(true);
        a.findViewById(R.id.download).performClick();
        assertEquals(RecommendAppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, MainActivity.WhichJingru);
        App.setSave(true);
        download(a, saved);
    }

    private void download(SajiaoPkDetailActivity a, File saved) {
        // Deleting the file first means the 4-byte check proves a fresh save.
        saved.delete();
        a.findViewById(R.id.download).performClick();
        toast("已经保存到" + saved.getAbsolutePath());
        assertEquals(4, saved.length());
        assertTrue(saved.getParent().endsWith("/shengying"));
    }
}
