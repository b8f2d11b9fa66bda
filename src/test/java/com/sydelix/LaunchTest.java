/*
 * Launching SideActivity must produce a three-page ViewPager whose tab strip shows the titles in
 * pager order. It must also initialise ImageLoader and App's handler. Finally, once the row stored
 * in the "visible" table has been read, App.isAppsVisible must become true.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.SideActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppCase {
    @Test
    public void launchShowsThreeTabsAndReadsTheVisibleRow() throws Exception {
        table("visible", "[{\"objectId\":\"ZEI2555J\",\"visible\":true}]");
        SideActivity a = Robolectric.buildActivity(SideActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first child of the tabs view holds one TextView per tab, in the same order as the
        // pager's pages.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"推荐", "最新", "最热"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(App.getHandler() != null);
        // The visible flag is set only after the table has been read asynchronously, so the test
        // waits for it instead of asserting once.
        idleUntil(App::isAppsVisible);
    }
}
