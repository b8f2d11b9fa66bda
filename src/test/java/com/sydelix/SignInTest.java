/*
 * Covers sign-in from SideActivity with a sample QQ account. A tap on a guarded view raises a
 * dialog and agreeing starts the QQ login. The tests then check the Bmob current user, the
 * NewUserInfo row kept on the device and the views that show it. The account is set up by
 * qqAccount before the tap; without it the sign-in is cancelled.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;
import cn.bmob.v3.BmobUser;
import com.bb.sajiao.R;
import com.sydelix.sajiao.activity.PersonalActivity;
import com.sydelix.sajiao.activity.SideActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydelix.sajiao.bean.NewUserInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppCase {
    /**
     * Expects the tap to show an AlertDialog and presses its positive button; idle() then lets the
     * work that press posted run.
     */
    private static SideActivity tapAndAgree(int id) {
        SideActivity a = Robolectric.buildActivity(SideActivity.class).setup().get();
        a.findViewById(id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    /**
     * Sign-in answers arrive through the main looper, so this waits for a current user and then
     * requires the last dialog shown to be closed.
     */
    private static BmobUser signedIn() {
        idleUntil(() -> BmobUser.getCurrentUser(app()) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return BmobUser.getCurrentUser(app());
    }

    @Test
    public void qqAccountIsKeptSignedUpAndShown() throws Exception {
        qqAccount("小红", "http://127.0.0.1:1/a.png");
        SideActivity a = tapAndAgree(R.id.avatar);
        assertEquals("oid-小红", signedIn().getUsername());
        NewUserInfo kept = NewUserInfo.getAll();
        assertEquals("小红", kept.getNickname());
        assertEquals("tok-小红", kept.getToken());
        assertEquals("小红", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(R.id.avatar));
        assertTrue(shown.startsWith("http://127.0.0.1:1/a.png"));
    }

    @Test
    public void aReturningQqUserWithANewTokenLogsInToTheSameAccount() throws Exception {
        // This stored user has the same username but an old token, so signing in must reuse its
        // objectId instead of adding a second row.
        table("_User", "[{\"objectId\":\"U1\",\"username\":\"oid-小红\",\"password\":\"222\",\"token\":\"tok-old\"}]");
        qqAccount("小红", "http://127.0.0.1:1/a.png");
        tapAndAgree(R.id.avatar);
        assertEquals("U1", signedIn().getObjectId());
    }

    @Test
    public void avatarSignsInAUserKeptByAnotherScreenThenOpensTheEditor() throws Exception {
        // A NewUserInfo row is already kept, so after sign-in a second avatar tap goes to
        // PersonalActivity.
        new NewUserInfo().save();
        qqAccount("小红", "http://127.0.0.1:1/a.png");
        SideActivity a = tapAndAgree(R.id.avatar);
        signedIn();
        a.findViewById(R.id.avatar).performClick();
        assertEquals(PersonalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAccountCancelsAndKeepsNothing() {
        tapAndAgree(R.id.record_sajiao);
        assertEquals("取消操作", ShadowToast.getTextOfLatestToast());
        assertNull(NewUserInfo.getAll());
        assertNull(BmobUser.getCurrentUser(app()));
    }
}
