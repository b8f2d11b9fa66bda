/*
 * Exercises the record-and-upload screen from both of its entries. signIn() stores and signs up a
 * user, and record() drives one three-second take and then presses the dialog's negative button.
 * Each test then checks the uploaded row, the toast, and what the calling screen gets back. RUKOU
 * is static, so it is reset after every test; otherwise a value of 2 would leak into the next
 * test.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;
import cn.bmob.v3.listener.SaveListener;
import com.alibaba.fastjson.JSONObject;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.RecordAudioActivity;
import com.sydelix.sajiao.activity.SajiaoPkActivity;
import com.sydelix.sajiao.bean.NewUserInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RecordTest extends AppCase {
    @After
    public void resetRukou() {
        RecordAudioActivity.RUKOU = 1;
    }

    private static NewUserInfo signIn() {
        NewUserInfo u = new NewUserInfo();
        u.setNickname("小红");
        u.setCity("深圳");
        u.setFigureurl_qq_2("fig2");
        u.setUsername("小红");
        u.setPassword("p");
        u.save();
        u.signUp(app(), new SaveListener() {
            public void onSuccess() {}
            public void onFailure(int code, String msg) {}
        });
        // idle() lets the sign-up finish before the caller goes on.
        idle();
        return u;
    }

    /** Records 3 s and stops; the recorder stand-in writes no file, so temp.amr is written here (unless keep is false). */
    private static void record(RecordAudioActivity r, boolean keep) throws Exception {
        r.findViewById(R.id.start_record).performClick();
        // Advancing the main looper by three seconds must move the counter text to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("正在录制3秒", ((TextView) r.findViewById(R.id.start_toast)).getText().toString());
        r.findViewById(R.id.start_record).performClick();
        File tmp = App.proceMusicFile("temp.amr");
        if (keep) {
            // Four bytes are written, so the uploaded copy is later expected to be 4 bytes long.
            try (FileOutputStream out = new FileOutputStream(tmp)) { out.write("amr!".getBytes()); }
        } else tmp.delete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void recordsUploadsAndTheCallerHintsToRefresh() throws Exception {
        NewUserInfo u = signIn();
        SajiaoPkActivity pk = Robolectric.buildActivity(SajiaoPkActivity.class).setup().get();
        // The login button must start the record screen, and that same intent is reused below so
        // the result is matched to this request.
        pk.findViewById(R.id.login).performClick();
        Intent rec = shadowOf(pk).getNextStartedActivity();
        RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class, rec).setup().get();
        record(r, true);
        idleUntil(() -> "恭喜您，上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = server("SajiaoUser").getJSONObject(0);
        assertEquals("小红", row.getString("nickname"));
        assertEquals(u.getObjectId(), row.getJSONObject("userinfo").getString("objectId"));
        String url = row.getString("sajiaoUrl");
        assertTrue(url.startsWith("http://127.0.0.1:1/"));
        // The stored file is named by the last url segment, and its copy under files/bmob/files
        // must hold the 4 bytes written by record().
        assertEquals(4, new File(app().getFilesDir(), "bmob/files/" + url.substring(url.lastIndexOf('/') + 1)).length());
        r.findViewById(R.id.back).performClick();
        // Result code 2 with the record screen's result intent must make the pk screen show the
        // refresh hint.
        shadowOf(pk).receiveResult(rec, 2, shadowOf(r).getResultIntent());
        assertEquals("下拉刷新可以看到刚刚上传的内容哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jingxuanUploadFailedUploadAndBackWhileRecording() throws Exception {
        signIn();
        // With RUKOU 2 the uploaded row must land in JingxuanPkSajiao and carry the id extra jx1
        // as jingxuanID.
        RecordAudioActivity.RUKOU = 2;
        RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class, new Intent().putExtra("id", "jx1")).setup().get();
        record(r, true);
        idleUntil(() -> "恭喜您，上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("jx1", server("JingxuanPkSajiao").getJSONObject(0).getString("jingxuanID"));
        record(r, false);
        idleUntil(() -> "外星人来了，上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // This take is started but never stopped, so back must ask first; the activity stays open
        // until the negative button is pressed.
        r.findViewById(R.id.start_record).performClick();
        r.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("放弃", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(r.isFinishing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(r.isFinishing());
        // After giving up, the recorder must be released and its counter stopped: three more
        // seconds leave the text unchanged, and no result is set.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) ReflectionHelpers.getField(r, "recorder")).getState());
        String shown = ((TextView) r.findViewById(R.id.start_toast)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, ((TextView) r.findViewById(R.id.start_toast)).getText().toString());
        assertNull(shadowOf(r).getResultIntent());
    }
}
