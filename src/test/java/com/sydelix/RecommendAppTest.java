/*
 * Drives the recommended-apps screen from start to finish. Twelve seeded rows must page in newest
 * first, ten and then two. A row's download button must end in an installer intent for the fetched
 * file, and back must finish the activity. The single test runs these steps in order because each
 * step reuses the list state and the row view left by the one before.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.RecommendAppActivity;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RecommendAppTest extends AppCase {
    @Test
    public void appsNewestFirstMoreAtTheBottomDownloadOpensTheInstallerBackCloses() throws Exception {
        StringBuilder rows = new StringBuilder();
        // The createdAt seconds equal the index, so app11 is newest and app0 oldest; substring(1)
        // then drops the comma that leads the first row.
        for (int i = 0; i < 12; i++)
            rows.append(String.format(",{\"objectId\":\"a%d\",\"createdAt\":\"2020-01-01 00:00:%02d\",\"appName\":\"app%d\",\"downloadUrl\":\"http://apps.example/%d.apk\"}", i, i, i, i));
        table("apks", "[" + rows.substring(1) + "]");
        RecommendAppActivity a = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.altlas_lv);
        idleUntil(() -> lv.getAdapter().getCount() == 10);
        assertEquals("app11", name(lv, 0));
        lv.setSelection(9);
        idle();
        // With the last row of the first page selected, an idle scroll state must fetch the next
        // page, and 10 + 2 gives the 12 awaited next.
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> lv.getAdapter().getCount() == 12);
        assertEquals("app1", name(lv, 10));
        assertEquals("app0", name(lv, 11));
        serve(new byte[4096]);
        lv.setSelection(0);
        idle();
        View row = lv.getChildAt(0);
        row.findViewById(R.id.download).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4096, new File(install.getData().getPath()).length());
        assertEquals("100%", HuaTiTest.text(row, R.id.progress));
        // Rebinding the same row view to position 5 must reset it: the download button is shown
        // again and the 100% progress is hidden.
        lv.getAdapter().getView(5, row, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    private static String name(ListView lv, int i) {
        return HuaTiTest.text(lv.getAdapter().getView(i, null, lv), R.id.app_name);
    }
}
