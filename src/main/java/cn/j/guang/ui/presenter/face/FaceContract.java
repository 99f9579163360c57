package cn.j.guang.ui.presenter.face;

import android.graphics.Bitmap;

/**
 * 变脸：FaceChanger 与变脸页之间的约定
 */
public interface FaceContract {

	interface BaseView {

		/** Called on FaceChanger's thread with the composed picture and its file. */
		void onFaceResult(String imagePath, Bitmap photo, FaceChanger.FaceResultCallback callback);

		/** Called on FaceChanger's thread when no template could be had or composing failed. */
		void onChangeError(String msg);
	}
}
