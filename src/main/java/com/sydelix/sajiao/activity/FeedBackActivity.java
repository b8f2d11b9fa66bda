/*
 * Screen that collects a free-text suggestion and uploads it as a FeedBackInfo record through
 * Bmob's save call. The back button closes it. The publish button validates the text and saves it,
 * closing the screen on success and keeping the screen and text on failure. Baidu StatService is
 * told about each resume and pause for page statistics.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.bean.FeedBackInfo;

/**
 * 反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
    private final int SELECT_PHOTOS_REQUEST_CODE = 1;
    private Uri mUri;
    private EditText title;
    private ProgressDialog pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_feedback );
        findViewById( R.id.back ).setOnClickListener( this );
        findViewById( R.id.publish_huati ).setOnClickListener( this );
        title = (EditText) findViewById( R.id.huati_title );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call and StatService.onPause in onPause must stay paired so the time spent on this
        // page is measured.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.publish_huati:
                String titleString = title.getText().toString();
                // Only an exactly empty string is rejected, so text made only of spaces passes and
                // is saved. toString() on the field's text does not return null, so the first test
                // always holds.
                if (titleString != null && titleString.equals( "" )) {
                    Toast.makeText( this, "亲，请输入您的意见或者建议哦", Toast.LENGTH_LONG ).show();
                    return;
                }
                FeedBackInfo info = new FeedBackInfo();
                info.setFeedContent( titleString );
                // The save is asynchronous and the listener runs when it completes, so finish()
                // happens only after the record is accepted. On failure the screen stays open with
                // the text intact for another try.
                info.save( this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText( FeedBackActivity.this, "谢谢您的反馈，我们会及时处理", Toast.LENGTH_LONG ).show();
                        FeedBackActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Toast.makeText( FeedBackActivity.this, "外星人来了，反馈失败", Toast.LENGTH_LONG ).show();
                    }
                } );
                break;
            default:
                break;
        }
    }
}
