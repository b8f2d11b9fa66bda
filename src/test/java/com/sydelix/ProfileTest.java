/*
 * Tests profile editing and the profile screen. keepSignedIn stores a user locally with age 12 and
 * signs it up on Bmob. The edit test opens PersonalActivity through the avatar in SideActivity. It
 * tries ages that must be rejected and checks that the stored age never changes, then saves a new
 * gender, nickname and age and finds them both in the local store and in the server's _User row.
 * The other tests cover an update for an unknown id, and logging out and signing in again from
 * PersonalInfoActivity.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import cn.bmob.v3.listener.SaveListener;
import com.alibaba.fastjson.JSONObject;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.MySajiaoPkActivity;
import com.sydelix.sajiao.activity.PersonalActivity;
import com.sydelix.sajiao.activity.PersonalInfoActivity;
import com.sydelix.sajiao.activity.SideActivity;
import com.sydelix.sajiao.bean.NewUserInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppCase {
    /** A user kept on the device and signed up in Bmob, as after a QQ sign-in. */
    private static void keepSignedIn(String nickname) {
        NewUserInfo u = new NewUserInfo();
        u.setNickname(nickname);
        u.setGender("男");
        u.setAge(12);
        u.setUsername("tok");
        u.setPassword("222");
        u.save();
        u.signUp(app(), new SaveListener() {
            public void onSuccess() {}
            public void onFailure(int code, String msg) {}
        });
        idle();
    }

    private static String latestToastAfterOk(PersonalActivity p) {
        // Resetting first means a click that shows no toast gives null, not the text of an earlier
        // toast.
        ShadowToast.reset();
        p.findViewById(R.id.ok).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void editProfileChecksTheAgeAndUpdatesTheUser() throws Exception {
        keepSignedIn("小明");
        SideActivity side = Robolectric.buildActivity(SideActivity.class).setup().get();
        side.findViewById(R.id.avatar).performClick();
        // The Intent that SideActivity started is passed in unchanged, so the screen reads
        // whatever SideActivity put in it, and the age field starts at 12.
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, shadowOf(side).getNextStartedActivity()).setup().get();
        EditText age = p.findViewById(R.id.modify_age);
        assertEquals("12", age.getText().toString());
        // Each case is {typed age, expected toast}. "abc" shows no toast at all, 101 is rejected
        // as too old, and 9 as too young. Together with 100 being accepted below, this puts 100
        // inside the allowed range and 101 outside it.
        String[][] cases = {{"abc", null}, {"101", "您是寿星不适合玩"}, {"9", "您太小了，会被骗的"}};
        for (String[] c : cases) {
            age.setText(c[0]);
            assertEquals(c[1], latestToastAfterOk(p));
            assertEquals(12, NewUserInfo.getAll().getAge());
        }
        p.findViewById(R.id.avatar_rl1).performClick();
        // Item 1 of the gender dialog is the second choice, and it must set the gender text to 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", ((TextView) p.findViewById(R.id.modify_gender)).getText().toString());
        ((EditText) p.findViewById(R.id.modify_nickname)).setText("小美");
        age.setText("100");
        assertEquals("修改成功", latestToastAfterOk(p));
        NewUserInfo kept = NewUserInfo.getAll();
        // The three values are joined into one string so that a single assertion shows all of them
        // when it fails.
        assertEquals("小美/女/100", kept.getNickname() + "/" + kept.getGender() + "/" + kept.getAge());
        JSONObject row = server("_User").getJSONObject(0);
        assertEquals("小美/女/100", row.getString("nickname") + "/" + row.getString("gender") + "/" + row.getIntValue("age"));
    }

    @Test
    public void updateOfAnUnknownUserFails() {
        new NewUserInfo().save();
        // The local user has no server id, and the Intent names the id "none", so saving age 20
        // must show the failure toast.
        Intent i = new Intent(app(), PersonalActivity.class).putExtra("id", "none").putExtra("age", 20);
        assertEquals("修改失败", latestToastAfterOk(Robolectric.buildActivity(PersonalActivity.class, i).setup().get()));
    }

    @Test
    public void profileShowsOpensClipsLogsOutAndSignsInAgain() throws Exception {
        keepSignedIn("小明");
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView name = a.findViewById(R.id.nickname);
        assertEquals("小明", name.getText().toString());
        a.findViewById(R.id.my_sajiao_pk).performClick();
        assertEquals(MySajiaoPkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the local user and shows the sign-in prompt in place of the name.
        a.findViewById(R.id.loginout).performClick();
        assertNull(NewUserInfo.getAll());
        assertEquals("请登录", name.getText().toString());
        qqAccount("小红", "http://127.0.0.1:1/b.png");
        // While signed out, this tap shows a sign-in toast and starts nothing. The sign-in it
        // starts stores a user whose nickname then replaces the prompt.
        a.findViewById(R.id.my_sajiao_pk).performClick();
        assertEquals("先登录，然后才可以继续哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        idleUntil(() -> NewUserInfo.getAll() != null);
        assertEquals("小红", name.getText().toString());
    }
}
