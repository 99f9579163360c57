/*
 * Runs a full-screen camera preview for taking a photo for the face change, then hands the picture
 * to MagicChangeFaceActivity. onCreate sets the front camera as the wanted side, onResume opens it
 * through openCurrentCamera and onPause releases it, so the camera is held only while the screen
 * is in front. openCamera walks the cameras, records each side's index and display angle, opens
 * the requested side and sets cameraFacing and the flash label to match. The shutter button calls
 * takePicture; CameraPictureCallback keeps the JPEG bytes in photoData and shows the use and
 * retake buttons, and the use button runs processPhoto, which rotates, saves and forwards the
 * picture.
 */
package cn.j.guang.ui.activity.cosplay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.app.camera.CameraUtils;
import cn.j.guang.app.camera.MySurfaceView;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.ToastUtils;
import cn.j.guang.DailyNew;

import java.io.IOException;

/**
 * 变脸--相机
 */
@SuppressLint("NewApi")
public class MagicCameraActivity extends BaseFooterActivity implements OnClickListener {
	/**
	 * Releases the held camera before opening the other side; openCamera updates cameraFacing and
	 * the preview angle. If cameraFacing is neither constant, nothing is opened and the preview is
	 * given a null camera.
	 */
	private void switchCamera() throws IOException {
		releaseCamera();
		if (cameraFacing == CAMERA_BACK) {
			camera = openCamera(CAMERA_FRONT);
		} else if (cameraFacing == CAMERA_FRONT) {
			camera = openCamera(CAMERA_BACK);
		}
		previewSurface.setCamera(camera);
	}

	@Override
	protected void initBeforeView() {
	}

	@Override
	protected void initLayoutFlags() {

	}

	@Override
	protected void initData() {

	}

	// 摄像头标识: 1 前置, 2 后置
	private static final int CAMERA_FRONT = 1;
	private static final int CAMERA_BACK = 2;
	boolean fromSns = false;
	private MySurfaceView previewSurface;
	private ImageView takePictureButton;
	private ImageView changeCameraButton;
	private TextView flashText;
	private int frontAngle = 0;
	private int backAngle = 0;
	private int cameraFacing = -1;
	private Camera camera;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public Camera openCamera(int requestFlag) {
		int frontIndex = -1;
		int backIndex = -1;
		Camera cam = null;
		try {
			// 遍历所有摄像头，记录前置/后置摄像头的序号和角度
			int cameraCount = Camera.getNumberOfCameras();
			CameraInfo cameraInfo = new CameraInfo();
			// When several cameras face the same way, the last index seen wins, and so does its
			// angle.
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontIndex = camIdx;
					frontAngle = CameraUtils.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, this, cameraInfo);
					LogUtils.debug("-------------angel front ", frontAngle + "");
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backIndex = camIdx;
					backAngle = CameraUtils.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, this, cameraInfo);
					LogUtils.debug("-------------angel back ", backAngle + "");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A missing front camera falls back to the back one; if that is missing too, no branch
		// below matches, null is returned and cameraFacing keeps its old value.
		if (requestFlag == CAMERA_FRONT && frontIndex == -1) {
			ToastUtils.show(DailyNew.appContext, "未检测到前置摄像头...");
			requestFlag = CAMERA_BACK;
		}

		// With no preference the front camera is tried before the back one; this branch does not
		// push an angle to the preview.
		if (requestFlag == -1) {
			if (frontIndex != -1) {
				cameraFacing = CAMERA_FRONT;
				// The flash toggle is hidden for the front camera and its label reset to OFF.
				flashText.setText("OFF");
				flashText.setVisibility(View.GONE);
				try {
					cam = Camera.open(frontIndex);
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils2.showCameraError(this);
				}
			} else if (backIndex != -1) {
				cameraFacing = CAMERA_BACK;
				flashText.setVisibility(View.VISIBLE);
				try {
					cam = Camera.open(backIndex);
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils2.showCameraError(this);
				}
			} else {
				ToastUtils.show(DailyNew.appContext, "您的手机真的有摄像头吗？");
			}
		} else if (requestFlag == CAMERA_FRONT && frontIndex != -1) {
			cameraFacing = CAMERA_FRONT;
			flashText.setText("OFF");
			flashText.setVisibility(View.GONE);
			try {
				cam = Camera.open(frontIndex);
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastUtils2.showCameraError(this);
			}

			if (previewSurface != null) {
				previewSurface.setAngel(frontAngle);
			}

		} else if (requestFlag == CAMERA_BACK && backIndex != -1) {
			cameraFacing = CAMERA_BACK;
			flashText.setVisibility(View.VISIBLE);
			try {
				cam = Camera.open(backIndex);
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastUtils2.showCameraError(this);
			}
			if (previewSurface != null) {
				previewSurface.setAngel(backAngle);
			}

		}
		return cam;
	}
	
	/**
	 * cameraFacing is read again after openCamera, so a fallback is honoured: a front request on a
	 * phone with only a back camera sets cameraFacing to CAMERA_BACK and the preview gets
	 * backAngle.
	 */
	public void openCurrentCamera(){
		camera = openCamera(cameraFacing);
		if (cameraFacing == CAMERA_FRONT) {
			previewSurface.setCamera(camera, frontAngle);
		}else {
			previewSurface.setCamera(camera, backAngle);
		}
	}
	
	/**
	 * All extras of this screen, such as itemId and share texts, are copied so the face-change
	 * screen receives the same launch data plus the new imagePath.
	 */
	public void openChangeFace(String sourceFilePath) {
		Intent intent = new Intent(this, MagicChangeFaceActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("imagePath", sourceFilePath);
		startActivity(intent);
	}

	/**
	 * Order matters: the preview callback and surface holder callback are detached, the preview
	 * stopped, then the camera released. The field is nulled so the null checks in onClick treat
	 * the camera as gone; any exception is ignored.
	 */
	public void releaseCamera() {
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				previewSurface.getHolder().removeCallback(previewSurface);
				camera.stopPreview();
				camera.release();
				camera = null;
				previewSurface.setCamera(camera);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		// After the default handling finishes this screen, the face-change home screen is started
		// explicitly.
		super.onBackPressed();
		startActivity(new Intent(this, MagicHomeActivity.class));
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.close: {
				finish();
				break;
			}

			// Retake: reopens the same side and re-enables the shutter.
			case R.id.repreview: {
				releaseCamera();
				openCurrentCamera();
				takePictureButton.setEnabled(true);
				break;
			}

			case R.id.takepicture: {
				if (camera != null) {
					// The shutter stays disabled until retake, switch, resume or a failed capture,
					// so a second tap cannot start another capture.
					takePictureButton.setEnabled(false);
					try {
						camera.takePicture(shutterCallback, null, pictureCallback);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
						takePictureButton.setEnabled(true);
					}
				}
				break;
			}

			// Switching also drops any captured photo, so the use button then does nothing,
			// because processPhoto ignores null data.
			case R.id.changecamera: {
				try {
					switchCamera();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				takePictureButton.setEnabled(true);
				photoData = null;
				break;
			}

			case R.id.upload: {
				processPhoto(photoData);
				break;
			}

			// Toggles between OFF and TORCH, the steady light; any mode other than OFF, for
			// example auto, becomes OFF. A null flash mode leaves the camera untouched.
			case R.id.camera_falsh_text: {
				if (camera != null) {
					Parameters parameters = null;
					try {
						parameters = camera.getParameters();
					} catch (Exception e) {
						parameters = null;
					}
					if (parameters != null) {
						String flashMode = parameters.getFlashMode();
						if (flashMode != null) {
							if (flashMode.equals(Parameters.FLASH_MODE_OFF)) {
								parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
								flashText.setText("ON");
							} else {
								parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
								flashText.setText("OFF");
							}
							try {
								camera.setParameters(parameters);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before the content view is set, as the platform
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On recreation the saved extras, itemId included, are merged back into the intent so
		// later code reads the launch data.
		if (savedInstanceState != null) {
			Intent intent = getIntent();
			if (intent == null) {
				intent = new Intent();
			}
			intent.putExtras(savedInstanceState);
			String itemId = savedInstanceState.getString("itemId");
			intent.putExtra("itemId", itemId);
			setIntent(intent);
		}
		fromSns = getIntent().getBooleanExtra("issns", false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_changeface_camera);
		setTitleVisible(false);
		previewSurface = (MySurfaceView) findViewById(R.id.previewsurfaceview);
		findViewById(R.id.close).setOnClickListener(this);
		takePictureButton = (ImageView) findViewById(R.id.takepicture);
		takePictureButton.setOnClickListener(this);
		changeCameraButton = (ImageView) findViewById(R.id.changecamera);
		changeCameraButton.setOnClickListener(this);
		flashText = ((TextView) findViewById(R.id.camera_falsh_text));
		flashText.setOnClickListener(this);
		// Only the wanted side is chosen here; the camera itself is opened in onResume.
		cameraFacing = CAMERA_FRONT;
	}

	private ShutterCallback shutterCallback = new CameraShutterCallback(this);

	private PictureCallback pictureCallback = new CameraPictureCallback(this);

	/**
	 * Set by CameraPictureCallback and cleared on switch and on resume.
	 */
	byte[] photoData = null;

	/**
	 * Back camera pictures are turned a fixed 90 degrees; front ones are turned by minus
	 * frontAngle and then mirrored with flipBitmap. For frontAngle 270 the front picture is
	 * rotated by -270, then flipped. The result is written under "hers/change_face" and recycled,
	 * and the face-change screen opens with the path if one was built.
	 */
	protected void processPhoto(byte[] pictureData) {
		if (pictureData != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
			Bitmap rotatedBitmap = null;
			if (bitmap != null) {
				if (cameraFacing == CAMERA_BACK) {
					rotatedBitmap = ImageUtils.rotateBitmap(bitmap, 90.0F);
				} else {
					rotatedBitmap = ImageUtils.rotateBitmap(bitmap, -frontAngle);
					rotatedBitmap = ImageUtils.flipBitmap(rotatedBitmap, 0);
				}
			}
			if (rotatedBitmap != null) {
				String sourceFilePath = ImageUtils.buildFilePath("", "hers/change_face", false, 0);
				ImageUtils.compressToFile(rotatedBitmap, sourceFilePath);
				ImageUtils.recycle(rotatedBitmap);
				if (!TextUtils.isEmpty(sourceFilePath)) {
					// openChangeFace copies extras from getIntent, so a non-null intent is ensured
					// first.
					if (null == getIntent()) {
						setIntent(new Intent());
					}
					openChangeFace(sourceFilePath);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts clean: shutter enabled, no kept photo and a freshly
		// opened camera.
		takePictureButton.setEnabled(true);
		photoData = null;
		openCurrentCamera();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Extras are saved so onCreate can restore them; any exception while copying is ignored so
		// the base state is still saved.
		try {
			outState.putAll(getIntent().getExtras());
			outState.putString("itemId", getIntent().getStringExtra("itemId"));
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only logs the moment of capture together with the current side.
	 */
	static class CameraShutterCallback implements ShutterCallback {
		private final MagicCameraActivity activity;

		CameraShutterCallback(MagicCameraActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onShutter() {
			LogUtils.debug("MagicCameraActivity", "shutter " + activity.cameraFacing);
		}
	}

	/** Keeps the captured frame; the use button (upload) turns it into the face-change photo. */
	static class CameraPictureCallback implements PictureCallback {
		private final MagicCameraActivity activity;

		CameraPictureCallback(MagicCameraActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The buttons get this activity as listener on every capture; the shutter remains
			// disabled until retake or switch.
			activity.photoData = data;
			View upload = activity.findViewById(R.id.upload);
			upload.setVisibility(View.VISIBLE);
			upload.setOnClickListener(activity);
			View retake = activity.findViewById(R.id.repreview);
			retake.setVisibility(View.VISIBLE);
			retake.setOnClickListener(activity);
		}
	}
}
