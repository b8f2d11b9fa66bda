/*
 * A package-added broadcast unlocks a feature, chosen by MainActivity.WhichJingru. When it is 2,
 * publishing is unlocked, a toast is shown, and every open RecommendAppActivity, as tracked in its
 * static activities list, is finished. When it is 3, saving is unlocked. The unlocked flag must be
 * the only one that changes.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.sydelix.receiver.InstallAppReceiver;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.MainActivity;
import com.sydelix.sajiao.activity.RecommendAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InstallAppReceiverTest extends AppCase {
    private static final Intent ADDED = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"));

    @Before
    public void noOpenAppList() {
        // activities is static and outlives each test, so it is emptied before every test to keep
        // earlier activities out of the checks.
        RecommendAppActivity.activities.clear();
    }

    @Test
    public void installFromTheOpenAppListUnlocksPublishingAndClosesIt() {
        MainActivity.WhichJingru = 2;
        // One activity is set up and destroyed before the live one is built. After the broadcast,
        // the live one must be finishing and the list must be empty.
        Robolectric.buildActivity(RecommendAppActivity.class).setup().destroy();
        RecommendAppActivity a = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        app().sendBroadcast(ADDED);
        idle();
        assertEquals("已安装成功，打开试试哦", ShadowToast.getTextOfLatestToast());
        assertTrue(App.isPublish());
        assertFalse(App.isSave());
        assertTrue(a.isFinishing());
        assertTrue(RecommendAppActivity.activities.isEmpty());
    }

    @Test
    public void installAfterTheDownloadButtonUnlocksSaving() {
        MainActivity.WhichJingru = 3;
        // onReceive is called directly, so this test does not depend on a registered receiver or
        // on the looper.
        new InstallAppReceiver().onReceive(app(), ADDED);
        assertTrue(App.isSave());
        assertFalse(App.isPublish());
    }
}
