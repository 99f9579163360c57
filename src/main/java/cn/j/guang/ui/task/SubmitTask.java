package cn.j.guang.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.PrefUtil;

/**
 * Saves the picture at index of the editor's list, with the watermark when the picture has it
 * switched on (hasShuiyin): the app's name and, unless the post is anonymous, the poster's user
 * id, in the bottom right corner. The saved file becomes the picture's lvjing_img_path. Then the
 * handler gets MSG_SUBMIT_DONE (or MSG_SUBMIT_FAILED when the picture could not be read or
 * written) with arg1 the index, arg2 1 when the editor should close, obj the list.
 */
public class SubmitTask implements Runnable {

    public static final int MSG_SUBMIT_DONE = 0x5101;
    public static final int MSG_SUBMIT_FAILED = 0x5102;

    private Context context;
    private ArrayList<LvjingImageEntity> entities;
    private int index;
    private boolean closeWhenDone;
    private boolean anonymous;
    private Handler handler;

    public SubmitTask(Context context, ArrayList<LvjingImageEntity> entities, int index, boolean closeWhenDone,
            boolean anonymous, Handler handler) {
        this.context = context.getApplicationContext();
        this.entities = entities;
        this.index = index;
        this.closeWhenDone = closeWhenDone;
        this.anonymous = anonymous;
        this.handler = handler;
    }

    @Override
    public void run() {
        LvjingImageEntity entity = entities.get(index);
        boolean ok = true;
        if (entity.hasShuiyin) {
            String path = watermark(entity.getPreferedPath());
            if (path != null) {
                entity.lvjing_img_path = path;
            } else {
                ok = false;
            }
        }
        handler.obtainMessage(ok ? MSG_SUBMIT_DONE : MSG_SUBMIT_FAILED, index, closeWhenDone ? 1 : 0, entities)
                .sendToTarget();
    }

    /** The path of the watermarked copy, or null. */
    private String watermark(String sourcePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isMutable()) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = copy;
        }
        String text = context.getString(R.string.app_name);
        String userId = (String) PrefUtil.get("Member-jcnuserid", "");
        if (!anonymous && !TextUtils.isEmpty(userId)) {
            text = text + " @" + userId;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, 0x80000000);
        paint.setTextSize(Math.max(12f, bitmap.getWidth() / 24f));
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(text, bitmap.getWidth() - margin, bitmap.getHeight() - margin, paint);

        File dir = new File(context.getFilesDir(), "hers/shuiyin");
        dir.mkdirs();
        File out = new File(dir, "shuiyin_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
                return null;
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
