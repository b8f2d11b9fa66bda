/*
 * Exercises the settings screen, the feedback form and App's stored switches under Robolectric.
 * Each test builds its activity with setup(), clicks views by id and then checks what Robolectric
 * recorded (the next started intent, the latest toast) or what the Bmob replacement and the
 * "preference" file kept.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.FeedBackActivity;
import com.sydelix.sajiao.activity.SettingActivity;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppCase {
    @Test
    public void settingsOpensFeedbackAndGoesBack() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.feedback).performClick();
        // Robolectric records the intent rather than launching it, and getNextStartedActivity
        // takes it off the shadow's queue.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        s.findViewById(R.id.back).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void feedbackNeedsTextThenIsSaved() throws Exception {
        FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // BmobStore keeps a table here when bmob.data.dir is unset, so if the file is still
        // missing after the empty submit, nothing was saved.
        File table = new File(app().getFilesDir(), "bmob/FeedBackInfo.json");
        f.findViewById(R.id.publish_huati).performClick();
        idle();
        assertEquals("亲，请输入您的意见或者建议哦", ShadowToast.getTextOfLatestToast());
        assertFalse(table.exists());
        ((EditText) f.findViewById(R.id.huati_title)).setText("多些例子");
        f.findViewById(R.id.publish_huati).performClick();
        // The save answer is posted to the main looper, so the looper must run until the form
        // finishes itself.
        idleUntil(f::isFinishing);
        assertEquals("谢谢您的反馈，我们会及时处理", ShadowToast.getTextOfLatestToast());
        assertEquals("多些例子", server("FeedBackInfo").getJSONObject(0).getString("feedContent"));
    }

    @Test
    public void appSettingsPersistAndDeviceChecksAnswer() {
        App.setAppsVisible(true);
        App.setPublish(true);
        App.setSave(true);
        App.setCity("深圳");
        SharedPreferences p = app().getSharedPreferences("preference", 0);
        // Each setter writes a key named after itself.
        assertTrue(p.getBoolean("setAppsVisible", false) && p.getBoolean("setPublish", false) && p.getBoolean("setSave", false));
        assertEquals("深圳", p.getString("city", null));
        assertTrue(App.isAppsVisible() && App.isPublish() && App.isSave());
        assertEquals("深圳", App.getCity());
        App.setSave(false);
        assertFalse(App.isSave());
        assertTrue(App.getScreenWidth() > 0 && App.getScreenHeight() > 0);
        // Robolectric's default network state is a connected mobile network with no Wi-Fi, and
        // these two checks rely on it.
        assertTrue(App.isMobileConnected(app()));
        assertFalse(App.isWifiConnected(app()));
    }
}
