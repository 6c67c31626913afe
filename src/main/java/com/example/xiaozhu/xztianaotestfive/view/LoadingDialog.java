package com.example.xiaozhu.xztianaotestfive.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * The modal dialog shown while a lookup runs. Only one is showing at a time.
 */
public class LoadingDialog {
    private static Dialog mLoadingDialog;

    public static void showDialogForLoading(Activity context, String msg, boolean cancelable) {
        mLoadingDialog = ProgressDialog.show(context, null, msg, true, cancelable);
    }

    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }
}
