/*
 * Records a voice clip in one or more segments, merges them into a single file and hands that file
 * and its length to a post editor. Each tap on the record icon starts a new segment file that is
 * appended to audioPaths. Stopping runs mergeAudioFiles, which replaces the list in place with the
 * merged path, so playback and finishing use audioPaths.get(0). Two handlers time the take:
 * timerTask adds 100 ms to recordDuration every 100 ms and feeds the visualizer, while tickHandler
 * redraws the clock each second and ends the take at maxDuration. The play and finish buttons stay
 * disabled until a stop leaves at least minDuration recorded.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.library.util.FileCacheUtils;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.model.OpenTypeData;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.view.VisualizerView;
import cn.image.guang.utils.AudioPlayer;
import cn.image.guang.utils.AudioRecorder;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordActivity  extends BaseActivity{

	/**
	 * Static, so one main-thread handler is shared by every instance; it runs timerTask.
	 */
	static Handler handler = new Handler();

	private ImageView recordIcon;
	private TextView playButton;
	private TextView finishButton;
	TextView timeText;

	VisualizerView visualizer;

	boolean playing = false;

	/**
	 * Segment files for the current take; after a stop and merge it holds the merged path, or
	 * nothing if a segment read as empty.
	 */
	List<String> audioPaths = new ArrayList<String>();

	long recordDuration = 0;

	boolean isRecording = false;

	int tickInterval = 1000;
	/**
	 * In milliseconds: 1 * 60 * 3 * 1000 = 180000, a three-minute cap.
	 */
	int maxDuration = 1 * 60 * 3 * 1000;
	int minDuration = 3000;

	/**
	 * Message 1 marks recording as stopped and ends the chain; any other message redraws the clock
	 * and, while recording, schedules the next tick one tickInterval later.
	 */
	Handler tickHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				isRecording = false;
				return true;
			}
			// Turns elapsed milliseconds into mm:ss; for example 65000 ms gives t = 65, min = 1
			// and sec = 5, and shows 01:05.
			int t = (int) (recordDuration / 1000);
			int min = t / 60;
			int sec = t % 60;
			timeText.setText(String.format("%02d:%02d", min, sec));
			// Reaching the cap stops the take and goes straight to finishing, which still runs its
			// own minimum-length and file checks.
			if(recordDuration >= maxDuration){
				stopRecording();
				finishRecording();
			}else if (isRecording) {
				tickHandler.sendEmptyMessageDelayed(0, tickInterval);
			}
			return true;
		}
	});


	final void showExitDialog() {
		final AlertDialog exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.setMessage("是否退出此次编辑?");
		exitDialog.setButton2("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.dismiss();
				finish();
			}
		});
		exitDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
	}

	/**
	 * Works on the passed list in place and returns it; stopRecording ignores the return value and
	 * relies on that change.
	 */
	public List<String> mergeAudioFiles( List<String> audioPaths ) {
		if(audioPaths == null ) return new ArrayList<String>();
		//去除无效文档
		Iterator<String> pathIterator = audioPaths.iterator();
		// Segments with a size of 0 are dropped first, so a take with one usable segment is
		// returned as is and no new file is made.
		while (pathIterator.hasNext()) {
			if(FileCacheUtils.getFileSize(new File(pathIterator.next())) == 0){
				pathIterator.remove();
			}
		}
		if (audioPaths.size()<2) return audioPaths;

		String newpath =  ImageUtils.buildFilePath("", "hers/audio", true, 2);
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(newpath);
			boolean hasEmptyFile = false;
			for(int i = 0; i < audioPaths.size(); i++){
				if (fis != null) fis.close();
				fis = new FileInputStream(new File(audioPaths.get(i)));
				// The buffer is sized from available(), and a segment that reports 0 sets
				// hasEmptyFile and stops the merge.
				byte[] buf = new byte[fis.available()];
				int len = buf.length;
				if(len <=0) {
					hasEmptyFile = true;
					break;
				}
				// The first segment is copied whole; each later one is written from offset 518,
				// and none of it is written if it is shorter than that.
				if(i == 0){
					while (fis.read(buf) != -1) {
						fos.write(buf, 0, len);
					}
				}else{
					while (fis.read(buf) != -1) {
						if(len < 518) break;
						//后续分段跳过前518字节
						fos.write(buf, 518, len-518);
					}
				}
			}
			//删除分段文件
			for(String path: audioPaths){
				FileCacheUtils.delete(new File(path));
			}
			// The segment files are deleted and the list then holds only the merged file, or
			// nothing when an empty segment stopped the loop; if an IOException is thrown inside
			// the copy loop, neither the deletion nor these list changes run.
			audioPaths.clear();
			audioPaths.add(newpath);
			if (hasEmptyFile) {
				audioPaths.clear();
			}
		} catch (IOException e) {
			ToastUtils.show(this, "录音合并error");
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fos.flush();
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return audioPaths;
	}

	/**
	 * Disabled views are dimmed to half opacity as well as made unclickable.
	 */
	public void setViewEnabled(View v, boolean enabled){
		if(enabled){
			v.setAlpha(1f);
		}else{
			v.setAlpha(0.5f);
		}
		v.setEnabled(enabled);
	}


	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_record);


	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Wake lock that keeps the screen on but dimmed; onResume acquires it and onPause releases
		// it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "hers");

		setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		setTitleText(getString(R.string.record_title));
		recordIcon = (ImageView)findViewById(R.id.record_btn_lvyin);
		playButton = (TextView)findViewById(R.id.record_btn_shiting);
		finishButton = (TextView)findViewById(R.id.record_btn_wancheng);
		timeText = (TextView)findViewById(R.id.record_tv_timber);
		visualizer = (VisualizerView)findViewById(R.id.record_tv_boxingtu);

		recordIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isRecording){
					stopRecording();
				}else {
					startRecording();
				}

			}
		});
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(playing){
					stopPlayback();
				}else{
					startPlayback();
				}
			}
		});
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishRecording();
			}
		});
		// Nothing has been recorded yet, so playback and finishing start out disabled.
		setViewEnabled(playButton, false);
		setViewEnabled(finishButton, false);
	}

	public void startPlayback() {
		setViewEnabled(recordIcon, false);
		setViewEnabled(finishButton, false);
		// Plays the first path, which after a stop is the merged take; recording and finishing
		// stay disabled until stopPlayback.
		AudioPlayer.getInstance().play(audioPaths.get(0), playerCallback);
		Drawable drawableTop=getResources().getDrawable(R.drawable.ltj_luzhiyinpin_shiting_stop);
		playButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		playing = true;
	}

	AudioPlayer.PlayerCallback playerCallback = new AudioPlayer.PlayerCallback() {
		@Override
		public void onStart(String path) {

		}

		@Override
		public void onStop(String path) {
		}

		@Override
		public void onError(String path) {

		}
	};

	public void stopPlayback(){
		// Recording can only resume while the take is under the cap; at or over it,
		// disableRecording keeps the record icon off.
		if(recordDuration < maxDuration){
			setViewEnabled(recordIcon, true);
		}else{
			disableRecording();
		}
		setViewEnabled(finishButton, true);
		AudioPlayer.getInstance().stop();
		Drawable drawableTop=getResources().getDrawable(R.drawable.ltj_luzhiyinpin_broadcast);
		playButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		playing = false;
	}


	public void startRecording(){
		if(isRecording) return;
		setViewEnabled(playButton, false);
		setViewEnabled(finishButton, false);
		recordIcon.setImageResource(R.drawable.ltj_luzhiyinpin_zhengzai);
		// Each start writes a new segment file, so after an earlier take the list holds the merged
		// file followed by this segment, and the next stop merges the two.
		String segmentPath = ImageUtils.buildFilePath("", "hers/audio", true, 2);
		audioPaths.add(segmentPath);

		AudioRecorder.getInstance().start(segmentPath);
		// Removing pending tick messages first keeps a single one-second chain running, even if a
		// tick from the previous take is still queued.
		tickHandler.removeMessages(0);
		tickHandler.sendEmptyMessageDelayed(0, tickInterval);
		// timerTask adds 100 to recordDuration on each run and reposts itself every 100 ms while
		// isRecording is true.
		handler.post(timerTask);
		isRecording = true;
	}

	final int REQUEST_CODE = 11;

	@Override
	protected void onContentReady() {
		super.onContentReady();
	}

	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			recordDuration += 100;
			visualizer.addPower(AudioRecorder.getInstance().getSpectrumData());
			visualizer.invalidate();
			if (isRecording) {
				handler.postDelayed(this, 100);
			}
		}
	};

	public void disableRecording(){
		stopRecording();
		setViewEnabled(recordIcon, false);
	}

	public void stopRecording(){
		// Returns at once when not recording, which lets onStop and disableRecording call it
		// without checking first.
		if(!isRecording) return;
		// Message 1 clears isRecording inside tickHandler, so any queued tick stops rescheduling.
		tickHandler.sendEmptyMessage(1);
		// Takes shorter than minDuration (3000 ms) leave play and finish disabled; for example,
		// 2500 ms recorded keeps both off.
		if(recordDuration >= minDuration){
			setViewEnabled(playButton, true);
			setViewEnabled(finishButton, true);
		}
		recordIcon.setImageResource(R.drawable.ltj_luzhiyinpin_stop);
		AudioRecorder.getInstance().stop();
		// Merges after stopping the recorder, replacing audioPaths in place with the single merged
		// path.
		mergeAudioFiles(audioPaths);

		handler.removeCallbacks(timerTask);
		isRecording = false;
	}

	int recordCount = 0;

	public void finishRecording(){
		// Rejects takes under 3 s, then a missing or empty first file, showing a toast in each
		// case.
		if(recordDuration < minDuration){
			ToastUtils.show(this, "录音时间不能小于3秒");
			return ;
		}
		if(CollectionUtils.isEmpty(audioPaths) || FileCacheUtils.getFileSize(new File(audioPaths.get(0))) <= 0){
			ToastUtils.show(this, "音频录制异常,请确认已打开录音权限");
			return;
		}
		AudioPlayer.getInstance().stop();
		isRecording = false;
		OpenTypeData openTypeData = new OpenTypeData();
		openTypeData.audioPath = audioPaths.get(0);
		openTypeData.duration = recordDuration;
		// Reuses the intent this activity was started with, so the caller's extras travel on to
		// the editor along with the bean.
		Intent intent = getIntent();
		// PostSettings picks the target: PostEditActivity when usePostEditor returns true,
		// otherwise CirclePostActivity.
		if(PostSettings.usePostEditor()){
			intent.setClass(this, PostEditActivity.class);
		}else{
			intent.setClass(this, CirclePostActivity.class);
		}
		intent.putExtra("bean", openTypeData);
		// It asks a result of its own, so it forwards none.
		intent.removeFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivityForResult(intent, 3009);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the editor under request code 3009 is passed back to this activity's
		// caller, and this screen then closes.
		if(requestCode == 3009 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back asks for confirmation through the exit dialog instead of closing directly.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			//退出界面要做的业务
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	PowerManager.WakeLock wakeLock;
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen ends any take and any playback and releases the shared player.
		stopRecording();
		stopPlayback();
		AudioPlayer.getInstance().release();
	}
}
