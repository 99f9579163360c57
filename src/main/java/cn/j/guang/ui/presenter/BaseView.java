package cn.j.guang.ui.presenter;

import android.content.Context;

/**
 * What every screen offers its presenter: a context, the progress dialog and messages.
 */
public interface BaseView {

    Context getContext();

    void dismissDialog();

    void onErrorMessage(String message);

    void showSuccessMessage(int requestCode, String message);

    void handleError(int requestCode, int errorCode, String message);
}
