package cn.image.guang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.j.guang.R;

import java.util.Collections;
import java.util.Set;

/**
 * Camera error notice, custom-view dialogs, the share-platform dialog, input length limits and the distribution-channel check.
 */
public class ToastUtils2 {

	/**
	 * The official distribution channels. The first commit doesn't carry their list, so no channel
	 * is known to be official: a build that names any channel fails the check.
	 */
	private static final Set<String> OFFICIAL_CHANNELS = Collections.emptySet();

	public static boolean isChannelValid(String channel) {
		return OFFICIAL_CHANNELS.contains(channel);
	}

	public static void showCameraError(Activity activity) {
		Toast.makeText(activity, "相机打开失败，请检查相机权限", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog without title or frame showing contentView at gravity, with the window animations of
	 * animStyle; cancelable also lets a touch outside close it. Not shown yet.
	 */
	public static Dialog createDialog(Context context, View contentView, int gravity, int animStyle, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(gravity);
		window.setWindowAnimations(animStyle);
		return dialog;
	}

	/** createDialog, shown. */
	public static Dialog showDialog(Context context, View contentView, int gravity, int animStyle, boolean cancelable) {
		Dialog dialog = createDialog(context, contentView, gravity, animStyle, cancelable);
		dialog.show();
		return dialog;
	}

	/** The platforms of the share dialog, in order; each button's tag is its index + 1. */
	private static final String[] SHARE_PLATFORMS = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "微博"};
	private static final int[] SHARE_IDS = {R.id.layout_dialog_wxfriend, R.id.layout_dialog_wxcircle,
			R.id.layout_dialog_qqfriend, R.id.layout_dialog_qqzone, R.id.layout_dialog_sina};

	/**
	 * A bottom dialog with one button per share platform. A tap closes it and passes the button to
	 * listener; the button's tag is the platform number (1 微信好友, 2 朋友圈, 3 QQ好友, 4 QQ空间, 5 微博)
	 * and its id the matching layout_dialog_* id.
	 */
	public static Dialog showShareDialog(Activity activity, final View.OnClickListener listener) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		final Dialog dialog = createDialog(activity, layout, Gravity.BOTTOM, R.style.BottomDialogAnimation, true);
		for (int i = 0; i < SHARE_PLATFORMS.length; i++) {
			Button button = new Button(activity);
			button.setText(SHARE_PLATFORMS[i]);
			button.setId(SHARE_IDS[i]);
			button.setTag(Integer.valueOf(i + 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onClick(v);
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		dialog.show();
		return dialog;
	}

	public static void setMaxLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
	}
}
