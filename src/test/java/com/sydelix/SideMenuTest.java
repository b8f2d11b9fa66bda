/*
 * Checks the side menu of SideActivity. The menu button toggles the SlideHolder, each entry starts
 * its own screen, and the first back press opens the menu and shows the press-again toast.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.HuaTiActivity;
import com.sydelix.sajiao.activity.MyGuanzhuActivity;
import com.sydelix.sajiao.activity.MySajiaoPkActivity;
import com.sydelix.sajiao.activity.SettingActivity;
import com.sydelix.sajiao.activity.SideActivity;
import com.sydelix.sajiao.ui.SlideHolder;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SideMenuTest extends AppCase {
    /**
     * isExit is a static field, so a value left by one test would carry into the next in the same
     * JVM. It is cleared after every test and once more before the first.
     */
    @After
    public void resetExit() throws Exception {
        Field f = SideActivity.class.getDeclaredField("isExit");
        f.setAccessible(true);
        f.set(null, false);
    }

    @Test
    public void menuEntriesOpenTheirScreensAndBackOpensTheMenu() throws Exception {
        resetExit();
        SideActivity a = Robolectric.buildActivity(SideActivity.class).setup().get();
        SlideHolder holder = a.findViewById(R.id.slideHolder);
        a.findViewById(R.id.menu).performClick();
        assertTrue(holder.isOpened());
        a.findViewById(R.id.side_home).performClick();
        assertFalse(holder.isOpened());
        // These are parallel arrays: the entry ids[i] must start screens[i].
        int[] ids = {R.id.side_my_guanzhu, R.id.side_my_sajiao, R.id.side_my_liangzhao, R.id.side_setting};
        Class<?>[] screens = {MyGuanzhuActivity.class, MySajiaoPkActivity.class, HuaTiActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // With isExit false, the first back press is expected to open the menu and show the
        // press-again toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(holder.isOpened());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.menu).performClick();
        assertFalse(holder.isOpened());
    }
}
