/*
 * Lets the user work on a list of LvjingImageEntity pictures inside LvJingFragment and returns the
 * processed list. onCreate reads the list and the start index from the intent and hands them to
 * the fragment. Confirm disables itself and asks the fragment for the result images, passing
 * LvJingHandler. That handler returns the list with code 200 and closes on what 0, or shows a
 * toast and re-enables confirm otherwise.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.ui.fragment.LvJingFragment;

import java.util.ArrayList;

/**
 * 所有图片的滤镜效果界面
 * 
 */

public class LvJingActivity extends BaseActivity {

    private TextView retakeButton;
    LvJingFragment lvJingFragment;
    private TextView confirmButton;

    /**
     * The initial empty list is replaced by the intent's list in onCreate.
     */
    private ArrayList<LvjingImageEntity> items = new ArrayList<LvjingImageEntity>();

    int currentPos;
    Handler handler = new LvJingHandler(this);

    @Override
    protected void initBeforeView() {
        retakeButton = (TextView) findViewById(R.id.btn_back);
        confirmButton = (TextView) findViewById(R.id.btn_conform);
        lvJingFragment = (LvJingFragment) getSupportFragmentManager().findFragmentById(R.id.lvjing_fragment);
        // Only the camera flow relabels the two buttons; otherwise the layout's text stays.
        boolean fromCamera = getIntent().getBooleanExtra("isFromCamera", false);
        if (fromCamera) {
            retakeButton.setText("重拍");
            confirmButton.setText("使用照片");
        }
    }

    @Override
    protected void initData() {
        retakeButton.setOnClickListener(new RetakeClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lvjing);
        // A missing extra makes this null, and the screen finishes before the fragment gets
        // anything.
        items = (ArrayList<LvjingImageEntity>) getIntent().getSerializableExtra("lvjingimgentitylist");
        currentPos = getIntent().getIntExtra("pos", 0);
        if (items == null) {
            finish();
            return;
        }

        // Relies on initBeforeView having already looked up lvJingFragment.
        lvJingFragment.setImages(items, currentPos, 0, 0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /** Gets the filtered list from the fragment: returns it (result 200) and closes. */
    static class LvJingHandler extends Handler {
        private final LvJingActivity activity;

        LvJingHandler(LvJingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // What 0 carries the result list in obj and is passed back with result code 200.
            if (msg.what == 0) {
                Intent data = new Intent();
                data.putExtra("lvjingimgentitylist", (ArrayList<LvjingImageEntity>) msg.obj);
                activity.setResult(200, data);
                activity.finish();
            } else {
                activity.showToast("图片保存失败");
                // Undoes the disable done by ConfirmClickListener, so the user can try again.
                activity.confirmButton.setEnabled(true);
            }
        }
    }

    /** Back, or retake in the camera flow: closes without a result. */
    static class RetakeClickListener implements View.OnClickListener {
        private final LvJingActivity activity;

        RetakeClickListener(LvJingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        private final LvJingActivity activity;

        ConfirmClickListener(LvJingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Disabled at once so a second tap cannot start another result request while one runs.
            v.setEnabled(false);
            activity.lvJingFragment.obtainResultImage(activity.handler);
        }
    }

}
