package cn.j.guang.jnilib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.FaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The face work of the dress-up screens, written in Java: the app's native face library is not
 * part of this build.
 * <p>
 * Face points are six ints: first eye x, y, second eye x, y, mouth x, y, in the picture's pixels.
 * A face box is four ints: left, top, width, height.
 * <p>
 * detectFace uses android.media.FaceDetector, which finds the point between the eyes and the eye
 * distance; eyes, mouth and box are placed from those by common face proportions (eyes level,
 * mouth 1.1 eye distances below them, box 2 eye distances wide and 2.6 high). Where it finds no
 * face (also where the platform has no detector, as under Robolectric) it places an upright face
 * in the middle of the picture with eyes 0.3 picture widths apart at 42% of its height. Either way
 * it reports the face it placed as found; the screens let the user move the marks. It answers
 * false only where the picture can't be read.
 * <p>
 * The composing functions move the face picture so that its two eyes land on the target's two
 * eyes (scale, turn and shift; no warping), and draw it through an oval around the target's eyes
 * and mouth whose outer third fades out. There is no colour matching and no blending beyond that
 * fade.
 */
public class Myjni {

    /**
     * Finds a face in the picture at imagePath. modelDir is where the native library kept its
     * model files; nothing is read from it. Fills points (6) and box (4) with the detected face,
     * else the middle-of-picture face, and answers true; false only where the picture can't be read.
     */
    public boolean detectFace(String imagePath, String modelDir, int[] points, int[] box) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return false;
        }
        // The detector is slow on large pictures: it works on a copy at most 1024 pixels wide.
        int sample = 1;
        while (width / sample > 1024) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return false;
        }
        float scale = (float) width / bitmap.getWidth();
        // FaceDetector takes RGB_565 pictures of even width only.
        if (bitmap.getConfig() != Bitmap.Config.RGB_565 || bitmap.getWidth() % 2 != 0) {
            Bitmap even = Bitmap.createBitmap(bitmap.getWidth() & ~1, bitmap.getHeight(), Bitmap.Config.RGB_565);
            new Canvas(even).drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            bitmap = even;
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1).findFaces(bitmap, faces);
        bitmap.recycle();
        if (found > 0 && faces[0] != null && faces[0].eyesDistance() > 0) {
            PointF mid = new PointF();
            faces[0].getMidPoint(mid);
            placeFace(mid.x * scale, mid.y * scale, faces[0].eyesDistance() * scale, width, height, points, box);
            return true;
        }
        placeFace(width / 2f, height * 0.42f, width * 0.3f, width, height, points, box);
        return true;
    }

    /**
     * Try-on: writes outPath with the model picture (modelPath) over the scene picture
     * (scenePath, showing where the model picture is see-through) and, for each of the count
     * scenes, the face from composedPath (the model picture with the user's photo placed in
     * each scene) inside the oval around that scene's points (points[i * 6 … i * 6 + 5]).
     */
    public void getPicForMany(String scenePath, String composedPath, String modelPath, String outPath, int[] points, int count) {
        Bitmap model = BitmapFactory.decodeFile(modelPath);
        Bitmap composed = BitmapFactory.decodeFile(composedPath);
        Bitmap scene = BitmapFactory.decodeFile(scenePath);
        Bitmap result = Bitmap.createBitmap(model.getWidth(), model.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (scene != null) {
            canvas.drawBitmap(scene, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
            scene.recycle();
        }
        canvas.drawBitmap(model, 0, 0, null);
        model.recycle();
        for (int i = 0; i < count; i++) {
            drawFace(canvas, composed, points, i * 6, points, i * 6);
        }
        composed.recycle();
        save(result, outPath);
        result.recycle();
    }

    /**
     * Face change: writes outPath with the body picture (bodyPath) and on it the face of the face
     * picture (facePath), moved from facePoints onto bodyPoints.
     */
    public void getPicForChangeFace(String facePath, String bodyPath, String outPath, int[] facePoints, int[] bodyPoints) {
        Bitmap face = BitmapFactory.decodeFile(facePath);
        Bitmap body = BitmapFactory.decodeFile(bodyPath);
        Bitmap result = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(body, 0, 0, null);
        body.recycle();
        drawFace(canvas, face, facePoints, 0, bodyPoints, 0);
        face.recycle();
        save(result, outPath);
        result.recycle();
    }

    /** Eyes, mouth and box of an upright face from the point between its eyes and their distance. */
    private static void placeFace(float midX, float midY, float eyes, int width, int height, int[] points, int[] box) {
        points[0] = Math.round(midX - eyes / 2);
        points[1] = Math.round(midY);
        points[2] = Math.round(midX + eyes / 2);
        points[3] = Math.round(midY);
        points[4] = Math.round(midX);
        points[5] = Math.round(midY + eyes * 1.1f);
        int left = Math.max(0, Math.round(midX - eyes));
        int top = Math.max(0, Math.round(midY - eyes * 1.1f));
        int right = Math.min(width, Math.round(midX + eyes));
        int bottom = Math.min(height, Math.round(midY + eyes * 1.5f));
        box[0] = left;
        box[1] = top;
        box[2] = Math.max(1, right - left);
        box[3] = Math.max(1, bottom - top);
    }

    /**
     * Draws source onto canvas, moved so that its eyes (from at fromOffset) land on the target
     * eyes (to at toOffset), keeping only a soft oval around the target's eyes and mouth.
     */
    private static void drawFace(Canvas canvas, Bitmap source, int[] from, int fromOffset, int[] to, int toOffset) {
        Matrix move = new Matrix();
        float[] src = { from[fromOffset], from[fromOffset + 1], from[fromOffset + 2], from[fromOffset + 3] };
        float[] dst = { to[toOffset], to[toOffset + 1], to[toOffset + 2], to[toOffset + 3] };
        if (!move.setPolyToPoly(src, 0, dst, 0, 2)) {
            // Both eyes on one point: the face is not moved.
            move.reset();
        }
        float eyeX = (dst[0] + dst[2]) / 2;
        float eyeY = (dst[1] + dst[3]) / 2;
        float mouthX = to[toOffset + 4];
        float mouthY = to[toOffset + 5];
        float eyeDistance = (float) Math.hypot(dst[2] - dst[0], dst[3] - dst[1]);
        float eyeToMouth = (float) Math.hypot(mouthX - eyeX, mouthY - eyeY);
        float centerX = eyeX + (mouthX - eyeX) * 0.4f;
        float centerY = eyeY + (mouthY - eyeY) * 0.4f;
        float radiusX = Math.max(1f, eyeDistance);
        float radiusY = Math.max(radiusX * 1.2f, eyeToMouth * 1.6f);
        float angle = (float) Math.toDegrees(Math.atan2(dst[3] - dst[1], dst[2] - dst[0]));

        Bitmap layer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        layerCanvas.drawBitmap(source, move, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

        RadialGradient oval = new RadialGradient(0, 0, 1, new int[] { 0xFF000000, 0xFF000000, 0x00000000 },
                new float[] { 0f, 0.66f, 1f }, Shader.TileMode.CLAMP);
        Matrix ovalMatrix = new Matrix();
        ovalMatrix.setScale(radiusX, radiusY);
        ovalMatrix.postRotate(angle);
        ovalMatrix.postTranslate(centerX, centerY);
        oval.setLocalMatrix(ovalMatrix);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setShader(oval);
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        layerCanvas.drawRect(0, 0, layer.getWidth(), layer.getHeight(), mask);

        canvas.drawBitmap(layer, 0, 0, null);
        layer.recycle();
    }

    /** PNG for a .png path, JPEG otherwise. */
    private static void save(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
