/*
 * Shows a reply section header with two text tabs, an order toggle and an audio bar, and reports
 * user choices through OnTabChangedListener. A tab change, whether from a tap handled by
 * checkedChangeListener or from selectTab, updates currentTab and slides and stretches
 * tabIndicator under the chosen tab with a 200 ms animation. The indicator's width is fixed once
 * from the first tab's measured width, and later positions are reached only through translationX
 * and scaleX. The order toggle keeps its own desc flag, separate from currentTab. Audio playback
 * state is pushed in from outside through setAudioInfo, setAudioProgress and setAudioPlayButton.
 */
package cn.j.guang.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;

public class PostReplyTabView extends LinearLayout implements View.OnClickListener {
    /**
     * tab切换
     */
    private RadioGroup tabGroup;
    private SelectableText allTab, ownerTab;
    RadioButton descTab;
    /**
     * tab宽度、指示器
     */
    private float[] tabWidths;
    private View tabIndicator;
    private View contentView;

    /**
     * 当前是第几个tab
     */
    private int currentTab;

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The order toggle sits in the same group, so checking or unchecking it fires this
            // listener too; returning here keeps currentTab on the text tab.
            if (descTab.isChecked() || checkedId == R.id.post_detail_reply_tab_desc) {
                return;
            }

            // Any id other than the owner tab maps to index 0, so only the owner tab yields 1.
            int nextTab = checkedId == R.id.post_detail_reply_tab_owner ? 1 : 0;
            // Skipping equal indices means a re-check of the current tab does not animate or
            // notify twice, including the check that selectTab causes after it has already updated
            // currentTab.
            if (currentTab != nextTab) {
                animateIndicator(currentTab, nextTab);
                currentTab = nextTab;
                if (tabChangedListener != null) {
                    tabChangedListener.onTabSelected(currentTab);
                }
            }
        }
    };

    /**
     * Receives tab and order changes; may be null, and each call site checks before use.
     */
    OnTabChangedListener tabChangedListener;
    private LinearLayout audioActionBar;
    private AudioPlayButton audioPlayButton;

    private ProgressBar audioProgressBar;
    private TextView audioTimeView;
    private String audioTime;
    /**
     * 正倒序按钮
     */
    View.OnClickListener descClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips the flag and relabels the toggle first, so onDescSelected receives the new
            // order.
            setDesc(!desc);
            if (tabChangedListener != null) {
                tabChangedListener.onDescSelected(desc);
            }
        }
    };
    /**
     * Current order flag; true means the toggle is checked and shows the asc label. Only setDesc
     * writes it.
     */
    boolean desc;

    public interface OnTabChangedListener {
        public void onTabSelected(int index);

        public void onDescSelected(boolean desc);
    }

    /**
     * Animates tabIndicator from wherever it is now to the absolute translation and scale for
     * nextTab, so an interrupted animation still ends in the right place.
     */
    private void animateIndicator(int currentTab2, int nextTab) {
        float sx = 1f;
        float dx = 0f;
        if (tabWidths == null) {
            measureTabs();
        }
        // If the first tab has not been laid out yet, nothing animates, though callers still
        // update currentTab.
        if (tabWidths == null) {
            return;
        }
        switch (nextTab) {
            case 1:
                // Moves the indicator's center from the all tab's center to the owner tab's
                // center, treating the owner tab as starting 10dp after the all tab; scaling uses
                // the default pivot at the view center. Example: widths 200 and 120 with 10dp as
                // 30px give dx = 200 + 30 - 40 = 190 and scale 120 / 200 = 0.6.
                dx = tabWidths[0] + DensityUtils.dpToPx(10) + (tabWidths[1] - tabWidths[0]) / 2;
                sx = tabWidths[nextTab] / (float) tabWidths[0];
                break;

            // Index 0 and any other value return the indicator to no offset and scale 1, its
            // laid-out place under the all tab.
            case 0:
            default:
                break;
        }

        PropertyValuesHolder dxPVH = PropertyValuesHolder.ofFloat("translationX", dx);
        PropertyValuesHolder sxPVH = PropertyValuesHolder.ofFloat("scaleX", sx);

        ObjectAnimator indicatorAnimator = ObjectAnimator.ofPropertyValuesHolder(tabIndicator, dxPVH, sxPVH);
        indicatorAnimator.setDuration(200);
        indicatorAnimator.start();
    }

    public PostReplyTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout and returns this view, so contentView is
        // the tab view itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.post_detail_reply_tab, this);
        tabIndicator = contentView.findViewById(R.id.tab_indicator);
        tabGroup = (RadioGroup) contentView.findViewById(R.id.post_detail_reply_tab_rg);
        allTab = (SelectableText) contentView.findViewById(R.id.post_detail_reply_tab_all);
        ownerTab = (SelectableText) contentView.findViewById(R.id.post_detail_reply_tab_owner);
        descTab = (RadioButton) contentView.findViewById(R.id.post_detail_reply_tab_desc);
        audioActionBar = (LinearLayout) contentView.findViewById(R.id.audio_action_bar);
        audioPlayButton = (AudioPlayButton) contentView.findViewById(R.id.audio_action_bar_play_btn);
        audioProgressBar = (ProgressBar) contentView.findViewById(R.id.audio_action_bar_pb);
        audioTimeView = (TextView) contentView.findViewById(R.id.audio_action_bar_time);

        tabGroup.setOnCheckedChangeListener(checkedChangeListener);
        descTab.setOnClickListener(descClickListener);
        // Registering a click listener makes the view clickable, so taps on empty parts of the
        // header are consumed here rather than passed to views behind it.
        contentView.setOnClickListener(this);
        // The audio bar starts hidden; callers show it with setAudioActionBarVisibility.
        setAudioActionBarVisibility(View.GONE);
    }

    /**
     * 测量tab宽度, 并以第一个tab的宽度设置指示器宽度.
     */
    private void measureTabs() {
        int allWidth = allTab.getWidth();
        int ownerWidth = ownerTab.getWidth();
        // A zero width means layout has not happened; tabWidths stays null so the next animation
        // tries again.
        if (allWidth == 0) {
            return;
        }

        tabWidths = new float[2];
        tabWidths[0] = allWidth;
        tabWidths[1] = ownerWidth;

        //宽度为动画的基准--在 layoutparams 中设定宽度, 后续的变化均在动画中进行scale.
        ViewGroup.LayoutParams lp = tabIndicator.getLayoutParams();
        lp.width = allWidth;
        tabIndicator.setLayoutParams(lp);

    }

    public PostReplyTabView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 隐藏ownerTab
     */
    public void hideOwnerTab() {
        // Only hides the view; currentTab and selectTab still accept index 1.
        ownerTab.setVisibility(View.GONE);
    }

    /**
     * 设置音频 播放进度
     *
     * @param progressValue 0~1之间
     */
    public void setAudioProgress(float progressValue) {
        // Scales the 0 to 1 fraction to 0 to 100 and truncates, e.g. 0.375 becomes 37; a null bar
        // is skipped.
        if (audioProgressBar != null) audioProgressBar.setProgress((int) (100 * progressValue));
    }

    /**
     * @param notify 是否通知监听器
     */
    public void selectTab(int position, boolean notify) {
        // Selecting the current index does nothing, even with notify set.
        if (currentTab != position) {
            animateIndicator(currentTab, position);
            // currentTab is set before the button is checked, so if the check change reaches
            // checkedChangeListener it sees no change and neither animates again nor notifies.
            currentTab = position;
            if (currentTab == 1) {
                ownerTab.setChecked(true);
            } else {
                allTab.setChecked(true);
            }

            if (notify && tabChangedListener != null) {
                tabChangedListener.onTabSelected(position);
            }
        }
    }

    public void setAudioInfo(String audioTime,
                             AudioPlayButton.OnAudioActionListener onAudioActionListener) {
        this.audioTime = audioTime;
        audioTimeView.setText(this.audioTime);
        audioPlayButton.setOnAudioActionListener(onAudioActionListener);
    }

    public void setDescSelected(boolean desc) {
        setDesc(desc);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onClick(View v) {
        if (v == contentView) {
            return;
        }
    }

    public void setAudioActionBarVisibility(int visibility) {
        audioActionBar.setVisibility(visibility);
    }

    public void setAudioPlayButton(boolean play) {
        if (audioPlayButton != null) {
            // Maps false to state 0 and true to state 1; a null button is ignored.
            if (!play) {
                audioPlayButton.setState(0);
            } else {
                audioPlayButton.setState(1);
            }
        }
    }

    public void setCurrentTab(int position) {
        // Programmatic selection: animates and checks the tab but never notifies the listener.
        selectTab(position, false);
    }

    /**
     * @param desc 是否倒序
     */
    public void setDesc(boolean desc) {
        this.desc = desc;
        // Setting the flag this way does not call onDescSelected; only a tap through
        // descClickListener notifies.
        descTab.setChecked(desc);
        // While desc is true the toggle shows the asc string, otherwise the desc string.
        if (desc) {
            descTab.setText(getContext().getString(R.string.post_detail_reply_tab_asc));
        } else {
            descTab.setText(getContext().getString(R.string.post_detail_reply_tab_desc));
        }
    }

    public void setOnTabChangedListener(OnTabChangedListener tabChangedListener) {
        this.tabChangedListener = tabChangedListener;
    }
}
