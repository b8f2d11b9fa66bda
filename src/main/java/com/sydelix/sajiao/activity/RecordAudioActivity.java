/*
 * Records up to a minute of microphone audio into a temporary AMR file and, if the user agrees,
 * uploads it to the cloud backend and saves a record that points to the uploaded file. Each click
 * on the record button toggles it. Starting builds a fresh MediaRecorder and starts a 60-second
 * countdown that only updates an elapsed-seconds label. Stopping stops and releases the recorder
 * and then asks whether to upload. isOn follows the button toggle, isRecording decides how back
 * navigation behaves, and isShow goes back to the caller under result code 2 once a PK record has
 * been saved.
 */
package com.sydelix.sajiao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;

import com.baidu.mobstat.StatService;
import com.bb.sajiao.R;
import com.sydelix.sajiao.App;
import com.sydelix.sajiao.bean.JingxuanPkSajiao;
import com.sydelix.sajiao.bean.NewUserInfo;
import com.sydelix.sajiao.bean.SajiaoUser;

import java.io.IOException;

public class RecordAudioActivity extends Activity implements View.OnClickListener{

	private RelativeLayout startRecord;
	private TextView startToast;
	private TextView startText;
	private ProgressBar progressBar;
	private String id;
	
	private MediaRecorder recorder;
	
	/**
	 * True from a start click until a stop click or a failed start; initializeAudio resets it on
	 * failure so that onClick can tell whether to start the timer.
	 */
	private boolean isOn = false;
	/**
	 * While true, both back paths ask before leaving instead of finishing right away.
	 */
	private boolean isRecording = false;
	/**
	 * Set only after a PK record is saved, and returned to the caller so it can hint that a
	 * refresh will show the new entry.
	 */
	private boolean isShow = false;
	/**
	 * The same name is used for the recording's output file and for the upload, so the upload
	 * reads the file that was just written.
	 */
	private static final String tempName = "temp.amr";
	MyCountdownTimer timer;
	/**
	 * Static, so every instance shares it and it can be set from outside. A value of 2 makes an
	 * upload save a JingxuanPkSajiao tied to id; any other value saves a SajiaoUser.
	 */
	public static int RUKOU = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_audio);
		
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("撒娇录制");
		
		startRecord = (RelativeLayout)findViewById(R.id.start_record);
		startRecord.setOnClickListener(this);
		startText = (TextView)findViewById(R.id.start_text);
		startText.setText("开始录制");
		
		startToast = (TextView)findViewById(R.id.start_toast);
		
		// 60000 ms in total with 1000 ms ticks; onFinish does nothing, so reaching zero only stops
		// the label updates and the recorder keeps running.
		timer = new MyCountdownTimer(60000, 1000);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		//需要更新精选的id
		Bundle bundle = getIntent().getExtras();
		// Without extras id stays null; it is only read when RUKOU is 2.
		if (bundle != null) {
			id = bundle.getString("id");
		}
	}
	
	/**
	 * MediaRecorder needs source, output format, encoder and output file set in this order before
	 * prepare(). A new instance is built on every start because the previous one has been
	 * released. When prepare or start fails, the recorder is released and the button goes back to
	 * its idle state.
	 */
	private void initializeAudio(){
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
		recorder.setOutputFile(App.proceMusicFile(tempName).getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			recorder.release();
			isRecording = false;
			isOn = false;
			startRecord.setBackgroundResource(R.drawable.rcd_circle);
			startText.setText("开始录制");
			Toast.makeText(this, "录制失败了，请检查麦克风", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_record:
			// The pressed look and both flags are set before initializeAudio, so a failed prepare
			// or start can undo them there, and the timer starts only if isOn is still true
			// afterwards.
			if(!isOn){
				isRecording = true;
				startRecord.setBackgroundResource(R.drawable.rcd_circle_prs);
				startText.setText("停止录制");
				isOn = true;
				initializeAudio();
				if (isOn)
					timer.start();
				
			}else{
				// UI and flags are reset before the recorder is touched, so they end up idle
				// whether or not stop succeeds.
				isRecording = false;
				timer.cancel();
				startRecord.setBackgroundResource(R.drawable.rcd_circle);
				startText.setText("开始录制");
				startToast.setText("点击上方按钮开始pk撒娇");
				isOn = false;
				// stop() must come before release(). After release() this instance cannot be used
				// again. stop() throws when no audio has come in yet, as right after start().
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					recorder.release();
					Toast.makeText(this, "录制时间太短了哦", Toast.LENGTH_SHORT).show();
					// Leaving the switch here skips initDialog, so a recording whose stop failed
					// is never offered for upload.
					break;
				}
				recorder.release();
				//弹出对话框让用户确定是否上传
				initDialog();
			}
			break;
		// 返回
		case R.id.back:
			// Same handling as onBackPressed: ask while recording, otherwise return isShow under
			// result code 2 and slide out.
			if(isRecording){
				showisRecordingDialog();
			}else{
				Intent intent = new Intent();
				intent.putExtra("isShow", isShow);
				setResult(2, intent);
				this.finish();
				overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
			}
			break;
		}
	}
	
	
	/**
	 * The 放弃 button cancels the timer, releases the recorder without calling stop, and finishes
	 * without setting a result; 继续录制 only closes the dialog, so recording goes on.
	 */
	private void showisRecordingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(RecordAudioActivity.this);
		builder.setTitle("选择上传");
		builder.setMessage("您正在录制优美的嗓音，您还继续录制吗？");
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				timer.cancel();
				recorder.release();
				finish();
			}
		});
		builder.setPositiveButton("继续录制", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.show();
	}
	
	@Override
	public void onBackPressed() {
		if(isRecording){
			//录制的时候弹出提示 放弃继续编辑
			showisRecordingDialog();
		}else{
			Intent intent = new Intent();
			intent.putExtra("isShow", isShow);
			setResult(2, intent);
			this.finish();
			overridePendingTransition(R.anim.slide_left, R.anim.slide_left_exit);
		}
	}
	
	/**
	 * The 确定 button uploads the temp file; the 取消 button does nothing, and the recorded file stays
	 * where it is.
	 */
	void initDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(RecordAudioActivity.this);
		builder.setTitle("选择上传");
		builder.setMessage("是否需要把您优雅的嗓音分享给大家!");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//把音乐文件上传到云端 添加到列表中
				progressBar.setVisibility(View.VISIBLE);
				Toast.makeText(RecordAudioActivity.this, "已经开始上传了哦...", Toast.LENGTH_SHORT).show();
				// Wraps the same temp file the recorder wrote; the file's remote URL is read in
				// onSuccess once the upload has finished.
				final BmobFile bmobFile = new BmobFile(App.proceMusicFile(tempName));
				bmobFile.uploadblock(RecordAudioActivity.this,new UploadFileListener() {
					
					@Override
					public void onSuccess() {
						// The profile comes from local storage; its fields are copied into the new
						// record along with the uploaded file's URL, and the counters start at
						// zero.
						NewUserInfo userinfo = NewUserInfo.getAll();
						if(RUKOU==2){
							//精选
							final JingxuanPkSajiao sajiaouser = new JingxuanPkSajiao();
							sajiaouser.setAddress(userinfo.getCity());
							sajiaouser.setCommentNumber(0);
							sajiaouser.setDisc("");
							sajiaouser.setJingxuanID(id);
							sajiaouser.setFigureurl_qq_2(userinfo.getFigureurl_qq_2());
							sajiaouser.setGender(userinfo.getGender());
							sajiaouser.setNickname(userinfo.getNickname());
							sajiaouser.setSajiaoUrl(bmobFile.getFileUrl(getApplicationContext()));
							sajiaouser.setZanNumber(0);
							sajiaouser.setFilename(String.valueOf(System.currentTimeMillis())+".mp3");
							// save is given no listener, so the progress bar is hidden and the
							// success toast shown without waiting for the save to finish.
							sajiaouser.save(RecordAudioActivity.this);
							progressBar.setVisibility(View.GONE);
						}else{
							//pk
							final SajiaoUser sajiaouser = new SajiaoUser();
							sajiaouser.setAddress(userinfo.getCity());
							sajiaouser.setCommentNumber(0);
							sajiaouser.setDisc("");
							sajiaouser.setFigureurl_qq_2(userinfo.getFigureurl_qq_2());
							sajiaouser.setGender(userinfo.getGender());
							sajiaouser.setNickname(userinfo.getNickname());
							sajiaouser.setPreviewUrl(0);
							sajiaouser.setSajiaoUrl(bmobFile.getFileUrl(getApplicationContext()));
							sajiaouser.setZanNumber(0);
							sajiaouser.setFilename(String.valueOf(System.currentTimeMillis())+".mp3");
							// Only the PK record is linked to the current backend user as well as
							// to the copied profile fields.
							NewUserInfo user = BmobUser.getCurrentUser(RecordAudioActivity.this, NewUserInfo.class);
							sajiaouser.setUserinfo(user);
							sajiaouser.save(RecordAudioActivity.this);
							progressBar.setVisibility(View.GONE);
							isShow = true;
						}
						Toast.makeText(RecordAudioActivity.this, "恭喜您，上传成功", Toast.LENGTH_SHORT).show();
						}
					@Override
					public void onProgress(Integer value) {
						
					}
					
					@Override
					public void onFailure(int code, String msg) {
						// Only the progress bar and a toast react; isShow stays unchanged.
						Toast.makeText(RecordAudioActivity.this, "外星人来了，上传失败", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}
				});
				
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
	/**
	 * Used only for its ticks, which show how long the current recording has been running.
	 */
	class MyCountdownTimer extends CountDownTimer{

		public MyCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("CUI", "millisUntilFinished:"+millisUntilFinished/1000);
			// Elapsed seconds are 60 minus the whole seconds left: with 45500 ms left, 45500/1000
			// is 45, so the label shows 15 seconds.
			startToast.setText("正在录制"+(60-millisUntilFinished/1000)+"秒");
		}
		
	}

	/**
	 * The analytics resume and pause calls are paired so page time is tracked for this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
	
	
}
