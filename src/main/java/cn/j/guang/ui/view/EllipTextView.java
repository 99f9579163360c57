/*
 * Shows text capped at a maximum line count (3 unless changed) and, when it overflows or carries
 * an image, ends it with a red clickable "查看全文>>" tail. setTextWithEllipsis stores the text and
 * image flag, sets an editable buffer, then posts ellipsize 50 ms later so a layout exists.
 * ellipsize cuts the last allowed line to make room for the tail, marks the tail's last six
 * characters as a colored click span, and the click hands the full stored text to the
 * OnClickMoreListener.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView.BufferType;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.widget.text.NoLineClickSpan;
import cn.j.guang.text.LinkDraweeTextView;
import cn.image.guang.utils.LogUtils;

/**
 * 省略文字TextView
 * 长文字换行显示超过上限（默认3行）隐藏后面文字 显示查看全文
 */
public class EllipTextView extends AtUserTextView {

    /**
     * When true, the tail gains a "[图片]" prefix, the tail is added even to short text, and a wider
     * margin is reserved.
     */
    private boolean withImage;//是否带图片
    /**
     * Mirrors the TextView limit through the setMaxLines override; ellipsize uses it to pick the
     * line to cut.
     */
    private int maxLines;//最大显示行数
    /**
     * Full untruncated text, used to skip repeated calls and handed to the click listener.
     */
    String text;

    OnClickMoreListener clickMoreListener;



    public EllipTextView(Context context) {
        super(context);
        init();
    }

    public EllipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 测量长度
     */

    private float measureWidth(String text) {
        Paint p = getPaint();
        float width = p.measureText(text);
        LogUtils.error("EllipTextView","width:"+width);
        return width;
    }

    private void init() {
        setMaxLines(3);
    }

    /**
     * 省略号后面的字符(带图片时：[图片]... 查看全文>>)
     */
    private String getEllipText() {
        String ellipText = "... 查看全文>>";
        if (withImage)
            ellipText  = "[图片]" + ellipText  ;
        return ellipText  ;
    }

    public void setTextWithEllipsis(String text, boolean image) {
        // Same text as last time returns at once, even if the image flag differs, so the buffer is
        // not truncated twice.
        if (text != null && text.equals(this.text))
            return;
        this.text = text;
        this.withImage = image;
        String rText = text;
        // With an image the tail is appended up front, so short text still ends with a clickable
        // tail after ellipsize.
        if (image)
            rText = text + getEllipText();
        setText(rText, BufferType.EDITABLE);
        // The Handler posts to the calling thread's looper; the delay gives the view time to lay
        // out, since ellipsize does nothing while getLayout() is null.
        new Handler().postDelayed(new EllipsizeRunnable(this), 50);
    }

    public void ellipsize() {
        Layout layout = getLayout();
        if (layout == null)
            return;
        Editable editable = null;
        int lineCount = layout.getLineCount();
        LogUtils.debug("EllipTextView","lineCount"+ lineCount);
        // Text that fits keeps its content; only image posts go on to style the tail already
        // appended.
        if (lineCount <= maxLines) {
            if (!withImage)
                return;
            editable = getEditableText();
        } else {
            int width = layout.getWidth();
            int ellipseWidth = (int) measureWidth(getEllipText());
            float pd = withImage ? 130 : 100;
            float parentMargin = DensityUtils.dpToPx(pd);

            // Finds the character on the last allowed line (index 2 for 3 lines) nearest the x
            // left after the tail and margin, e.g. width 1000, tail 200, margin 300 gives x 500;
            // everything from there on is replaced by the tail.
            int offset = layout.getOffsetForHorizontal(maxLines - 1, width - ellipseWidth - parentMargin);
            editable = getEditableText();
            editable.replace(offset, editable.length(), getEllipText());
        }
        // Both branches leave the buffer ending in "查看全文>>", six characters, so index - 6 spans
        // exactly that label.
        int index = editable.length();
        // 设置查看全部区域可点击
        editable.setSpan(new NoLineClickSpan("aa", new MoreClickListener(this)), index - 6, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置文字颜色
        editable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.post_red)), index - 6, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(editable);
        // Without this movement method the click span receives no touches.
        setMovementMethod(LinkDraweeTextView.ClickableMovementMethod.getInstance());
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    //设置查看全文的onClick监听
        public void setOnClickMoreListener(OnClickMoreListener listener) {
            this.clickMoreListener = listener;
        }

        //查看全文的监听事件
        public interface OnClickMoreListener {
        //点击查看全文的时候调用
            public void onClickMore(String text);
        }


    private static class EllipsizeRunnable implements Runnable {
        private final EllipTextView view;

        EllipsizeRunnable(EllipTextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.ellipsize();
        }
    }

    private static class MoreClickListener implements android.view.View.OnClickListener {
        private final EllipTextView view;

        MoreClickListener(EllipTextView view) {
            this.view = view;
        }

        @Override
        public void onClick(android.view.View v) {
            // Hands over the stored full text, not the truncated buffer on screen.
            if (view.clickMoreListener != null)
                view.clickMoreListener.onClickMore(view.text);
        }
    }

}
