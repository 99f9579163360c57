/*
 * Shows a back-camera preview and, on the shutter, writes the JPEG to app storage and finishes
 * with its path. The camera is opened in onResume and released in onPause. The preview is started
 * by onResume or by surfaceCreated, whichever finds both a camera and a valid surface. The taking
 * flag blocks a second shutter press while a picture is pending.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.image.guang.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the back camera and returns it: result 200, type "take", the photo as
 * "loadimagepath_take" (its path in origin_img_path), with the caller's "lvjingimgentitylist"
 * handed back as it came (the post editor's pictures, to which the photo is then added).
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

	static final int RESULT_TAKEN = 200;

	private Camera camera;
	private SurfaceHolder holder;
	private boolean taking;

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_camera);
	}

	@Override
	protected void onViewReady() {
		holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.camera_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is in use or unavailable, and returns null
			// without a back camera; both end the screen with a toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			ToastUtils.show(this, R.string.camera_error);
			finish();
			return;
		}
		// On the first resume the surface may not exist yet; surfaceCreated then starts the
		// preview instead.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			// Releasing in onPause frees the camera for other apps, and onResume opens it again.
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			ToastUtils.show(this, R.string.camera_error);
		}
	}

	final void takePicture() {
		// taking stays true after a successful save because the screen finishes. It is reset only
		// when writing fails, to allow another try.
		if (camera == null || taking) {
			return;
		}
		taking = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] jpeg, Camera c) {
				savePicture(jpeg);
			}
		});
	}

	final void savePicture(byte[] jpeg) {
		// External app storage can be unavailable (null), so internal files are used instead.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A null picture is written as an empty file, so the result still carries a path.
			out.write(jpeg == null ? new byte[0] : jpeg);
		} catch (IOException e) {
			taking = false;
			ToastUtils.show(this, R.string.camera_error);
			return;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		Intent data = new Intent();
		data.setType("take");
		data.putExtra("loadimagepath_take", new LvjingImageEntity(file.getAbsolutePath(), ""));
		// The caller's picture list goes back unchanged so the caller can add the photo to it.
		data.putExtra("lvjingimgentitylist", getIntent().getSerializableExtra("lvjingimgentitylist"));
		setResult(RESULT_TAKEN, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
