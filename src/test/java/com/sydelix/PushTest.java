/*
 * Checks that a pushed message reaches the screen: the receiver gets an intent with a content
 * extra, and that same text must come back as the latest toast.
 */
package com.sydelix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.sydelix.receiver.MessageReceiver;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppCase {
    @Test
    public void pushedMessageIsShown() {
        new MessageReceiver().onReceive(app(), new Intent().putExtra("content", "新的撒娇话题上线了"));
        idle();
        assertEquals("新的撒娇话题上线了", ShadowToast.getTextOfLatestToast());
    }
}
