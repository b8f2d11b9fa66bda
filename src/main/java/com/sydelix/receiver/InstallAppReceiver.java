/*
 * Reacts to any package being installed: shows a toast, then uses MainActivity.WhichJingru to set
 * App's publish flag (2) or save flag (3) and finishes the activity held first in
 * RecommendAppActivity.activities.
 */
package com.sydelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sydelix.sajiao.App;
import com.sydelix.sajiao.activity.MainActivity;
import com.sydelix.sajiao.activity.RecommendAppActivity;

public class InstallAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Toast.makeText(context, "已安装成功，打开试试哦", Toast.LENGTH_LONG).show();
            Log.d("CUI", "安装");
            try {
                if (MainActivity.WhichJingru == 2) {
                    App.setPublish( true );
                } else if (MainActivity.WhichJingru == 3) {
                    App.setSave( true );
                }
                // On an empty list get(0) throws, and the empty catch swallows it, so clear() is
                // skipped and nothing reaches the caller.
                RecommendAppActivity.activities.get( 0 ).finish();
                RecommendAppActivity.activities.clear();
            } catch (Exception e) {
            }

        }
    }

}
