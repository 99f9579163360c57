/*
 * Renders emoji codes of the form [:名称:] as images inside the text. Unless plain mode is on,
 * setText copies the text into a SpannableStringBuilder and replaceEmojiSpans scans it. For each
 * code whose name starts with 女孩 or 蘑菇, the rest of the name is looked up in EmojiGril.map or
 * EmojiMogu.map for a drawable resource. The drawable is sized to a square and laid over the
 * matched range as a baseline-aligned ImageSpan. The square's size comes from the Emojicon
 * attribute, the text size, setEmojiconSize, or a 30 dp fallback.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView.BufferType;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.EmojiGril;
import cn.j.guang.entity.sns.postsend.EmojiMogu;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.text.LinkDraweeTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重写TextView，实现表情显示
 */

public class EmojiTextView extends LinkDraweeTextView {
    //表情文字的格式，如 [:名称:]
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[\\:(\\S+?)\\:\\]");

    /**
     * Edge length in pixels of each emoji square; read by every non-plain setText call.
     */
    private int emojiconSize;
    private Context context;

    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);
    }


    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * 添加表情
     */
    private static Spannable replaceEmojiSpans(Spannable spannable, Context context, int emojiSize) {
        // Spans leave the characters untouched, so match positions stay valid while spans are
        // added during the scan.
        Matcher matcher = EMOJI_PATTERN.matcher(spannable);// 用matcher去正则匹配
        while (matcher.find()) {
            String name = "";// 这里的name是我们需要替换的文字
            String match = matcher.group(0);// matcher.group()返回的是正则匹配到得字符串，如：[:名称:]
            int start = matcher.start();
            int end = matcher.end();
            if (match.length() > 2) {
                // Strips "[:" and ":]", e.g. "[:蘑菇X:]" becomes "蘑菇X".
                name = match.substring(2, match.length() - 2);
                if (TextUtils.isEmpty(name))
                    continue;

                if (name.startsWith("女孩") ) {
                    // Splitting on the prefix yields an empty first element, so the key is element
                    // 1, e.g. "蘑菇X" gives ["", "X"] and key "X". A bare prefix yields no key and
                    // is skipped, and if the prefix appears again, only the part before its second
                    // occurrence is kept.
                    if (name.split("女孩").length > 1) {
                        name = name.split("女孩")[1];
                        if (EmojiGril.map.containsKey(name)) {
                            // 对象资源id
                            final int drawableId = EmojiGril.map.get(name).getResourseID();
                            // 通过context获取对应的Drawable表情文件
                            Drawable drawable = context.getResources().getDrawable(drawableId);
                            // A code whose drawable cannot be loaded stays as plain text.
                            if (drawable == null)
                                continue;
                            /**
                             * 设置表情图片大小
                             */
                            drawable.setBounds(0, 0, emojiSize, emojiSize);
                            // 初始化ImageSpan对象
                            final ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            // 以span替换匹配到的文字
                            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                else if (name.startsWith("蘑菇")) {
                    // Same lookup as the 女孩 branch, against the 蘑菇 table.
                    if (name.split("蘑菇").length > 1) {
                        name = name.split("蘑菇")[1];
                        if (EmojiMogu.map.containsKey(name)) {
                            // 对象资源id
                            final int drawableId = EmojiMogu.map.get(name).getResourseID();
                            // 通过context获取对应的Drawable表情文件
                            Drawable drawable = context.getResources().getDrawable(drawableId);
                            if (drawable == null)
                                continue;
                            /**
                             * 设置表情图片大小
                             */
                            drawable.setBounds(0, 0, emojiSize, emojiSize);
                            // 初始化ImageSpan对象
                            final ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            // 以span替换匹配到的文字
                            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

            }
        }

        // The spans were added in place, so this is the same object that was passed in.
        return spannable;
    }

    /**
     * 给TextView填入表情
     */
    public static void addEmojiSpans(Context context, Spannable spannable, int emojiSize) {
        // Static entry point for adding emoji spans to any Spannable; the input is changed in
        // place and the return value is not needed.
        replaceEmojiSpans(spannable, context, emojiSize);
    }

    /**
     * Without attributes the emoji matches the text size; otherwise index 0 of the Emojicon
     * styleable is read, defaulting to the text size.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            emojiconSize = (int) a.getDimension(0, getTextSize());
            a.recycle();
        }
        // Re-runs the overriding setText so existing text is spanned with the size just resolved.
        // Text set while the superclass constructor ran went through setText before this size was
        // known.
        setText(getText());
    }

    /**
     * Affects only later setText calls; spans already shown keep their size.
     */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }


    private boolean plainText;

    /**
     * When true, setText passes text through unchanged with no emoji spans; applies to later
     * calls.
     */
    public void setPlainText(boolean plainText) {
        this.plainText = plainText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null)
            text = "";
        if (plainText) {
            super.setText(text, type);
            return;
        }
        // Works on a copy, so the caller's CharSequence gets no spans added.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Falls back to 30 dp only while no size has been set yet, so a size from attributes or
        // setEmojiconSize reaches these spans.
        if (emojiconSize <= 0)
            emojiconSize = DensityUtils.dpToPx(30.0F);
        addEmojiSpans(getContext(), builder, emojiconSize);
        super.setText(builder, type);
    }

}
