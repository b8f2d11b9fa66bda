package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import com.bb.sajiao.R;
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
        assertEquals("最热", pager.getAdapter().getPageTitle(2));
        assertTrue(App.getHandler() != null);
        idleUntil(App::isAppsVisible);
    }
}
