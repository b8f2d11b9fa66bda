/*
 * Tests the follows screens. With nothing saved, MyGuanzhuActivity shows an alert whose neutral
 * button finishes it. With saved GuanzhuInfo rows, its grid lists them, and a tap opens
 * MyGuanzhuDetailActivity carrying that row's picture and nickname extras. The detail test reuses
 * SajiaoListTest helpers to check the author's rows and a row tap. It then uses the login button
 * twice: first to sign in, then, once signed in, to open recording.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.MyGuanzhuActivity;
import com.sydelix.sajiao.activity.MyGuanzhuDetailActivity;
import com.sydelix.sajiao.activity.RecordAudioActivity;
import com.sydelix.sajiao.bean.GuanzhuInfo;
import com.sydelix.sajiao.bean.NewUserInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuanzhuTest extends AppCase {
    @Test
    public void followsGridOpensTheAuthorElseTheDialogCloses() throws Exception {
        MyGuanzhuActivity none = Robolectric.buildActivity(MyGuanzhuActivity.class).setup().get();
        // No GuanzhuInfo has been saved yet, so the first activity shows the latest alert dialog;
        // its neutral button has to finish the activity once the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(none.isFinishing());
        // The rows are saved before a second activity is built, because the grid count is checked
        // straight after setup.
        for (String n : new String[] {"f0", "f1"}) {
            GuanzhuInfo g = new GuanzhuInfo();
            g.setFigureurl_qq_2(n);
            g.setNickname("小" + n);
            g.save();
        }
        MyGuanzhuActivity a = Robolectric.buildActivity(MyGuanzhuActivity.class).setup().get();
        GridView gv = a.findViewById(R.id.gv);
        assertEquals(2, gv.getAdapter().getCount());
        // Position 1 is the second saved row, so the started Intent must carry f1 and the nickname
        // built from it.
        gv.performItemClick(null, 1, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MyGuanzhuDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("f1", i.getStringExtra("figureurl_qq_2"));
        assertEquals("小f1", i.getStringExtra("nickname"));
    }

    @Test
    public void followedAuthorListsTheirRowsAndTheButtonSignsInThenRecords() throws Exception {
        SajiaoListTest.rows(5);
        Intent i = new Intent().putExtra("figureurl_qq_2", "f1").putExtra("nickname", "小美");
        MyGuanzhuDetailActivity a = Robolectric.buildActivity(MyGuanzhuDetailActivity.class, i).setup().get();
        assertEquals("小美的撒娇", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ListView lv = a.findViewById(R.id.pull_to_refresh_listview);
        SajiaoListTest.idleNames(lv, "n3", "n1");
        SajiaoListTest.tapRow(a, lv, 1, "s1");
        // The first tap on login only signs in using the account set by qqAccount. The wait ends
        // when NewUserInfo.getAll() returns a stored user, and only after that does a second tap
        // open RecordAudioActivity.
        qqAccount("小红", "fig2");
        a.findViewById(R.id.login).performClick();
        idleUntil(() -> NewUserInfo.getAll() != null);
        a.findViewById(R.id.login).performClick();
        assertEquals(RecordAudioActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
