/*
 * Tests PublishHuaTiActivity. publish fills in the title and content, taps publish and returns the
 * latest toast. pick taps the image view, checks that an ACTION_PICK Intent was started, and
 * answers it with a content Uri that Gallery resolves back to a file path. The first test walks
 * through the validation order. The second publishes first with a picture file that does not exist
 * yet, then with one holding three bytes, and checks both the server's topic row and the uploaded
 * copy of the file.
 */
package com.sydelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.PublishHuaTiActivity;
import com.sydelix.sajiao.bean.NewUserInfo;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PublishHuaTiTest extends AppCase {
    /**
     * Ten characters is the shortest content accepted; TEN.substring(1) leaves nine, which is
     * rejected as too short.
     */
    private static final String TEN = "一二三四五六七八九十";

    /** The gallery: a content Uri "content://media/<file path>" answers that path in its DATA column. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The projection is used as the column names, and a single value is added, so the
            // cursor fits only a one-column projection such as DATA.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {uri.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void checksBothFieldsThenContentLengthThenAPicture() {
        PublishHuaTiActivity a = Robolectric.buildActivity(PublishHuaTiActivity.class).setup().get();
        // The checks run in this order: either field empty gives the same toast, then content
        // under ten characters, then no picture chosen.
        assertEquals("亲，请输入内容或标题哦", publish(a, "", "短"));
        assertEquals("亲，请输入内容或标题哦", publish(a, "标题", ""));
        assertEquals("亲，您输入的的内容太少了哦！", publish(a, "标题", TEN.substring(1)));
        assertEquals("亲，上传一张照片吧，图文结合会更好哦！", publish(a, "标题", TEN));
    }

    @Test
    public void uploadsThePickedPictureAndSavesTheTopicElseToastsTheFailure() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        NewUserInfo user = HuaTiTest.signIn();
        PublishHuaTiActivity a = Robolectric.buildActivity(PublishHuaTiActivity.class).setup().get();
        // The picture file does not exist yet at the first pick, so the upload fails, the failure
        // toast shows and the activity stays open.
        File pic = new File(app().getCacheDir(), "p.jpg");
        pick(a, pic);
        publish(a, "标题", TEN);
        idle();
        assertEquals("悲剧了，新话题发布失败了", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        byte[] bytes = {1, 2, 3};
        // Once the bytes are written, the same pick uploads. The activity then finishes with
        // result code 2 and isShow true, the result HuaTiTest feeds back into HuaTiActivity.
        Files.write(pic.toPath(), bytes);
        pick(a, pic);
        publish(a, "标题", TEN);
        idleUntil(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isShow", false));
        JSONObject t = server("NewHuatiInfo").getJSONObject(0);
        assertTrue(t.getBoolean("hasImage"));
        assertEquals(TEN, t.getString("content"));
        assertEquals("小红", t.getString("nickname"));
        assertEquals(user.getObjectId(), t.getJSONObject("user").getString("objectId"));
        String url = t.getString("imagePath");
        assertTrue(url, url.startsWith("http://127.0.0.1:1/"));
        // The prefix checked just above is 19 characters long, so substring(19) leaves the
        // uploaded name. Under files/bmob/files, that name must hold the same three bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(app().getFilesDir(), "bmob/files/" + url.substring(19)).toPath()));
    }

    private static void pick(PublishHuaTiActivity a, File f) {
        a.findViewById(R.id.huati_image).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + f.getPath())));
    }

    private static String publish(PublishHuaTiActivity a, String title, String content) {
        ((TextView) a.findViewById(R.id.huati_title)).setText(title);
        ((TextView) a.findViewById(R.id.huati_content)).setText(content);
        a.findViewById(R.id.publish_huati).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
