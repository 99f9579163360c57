package cn.j.guang.app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's preview. The screen opens and releases the camera; this view starts the
 * preview on its surface, turned by the display angle, as soon as both camera and surface exist.
 * Before releasing the camera the screen removes the view from its holder's callbacks and then
 * sets a null camera.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private int angle;

    public MySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** The rotation in degrees for the next preview (CameraUtils.getDisplayOrientation). */
    public void setAngel(int angle) {
        this.angle = angle;
    }

    /** Previews this camera with the angle set before; null: there is no camera any more. */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera == null) {
            return;
        }
        getHolder().addCallback(this);
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview(getHolder());
        }
    }

    /** Previews this camera turned by angle degrees. */
    public void setCamera(Camera camera, int angle) {
        setAngel(angle);
        setCamera(camera);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(angle);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
