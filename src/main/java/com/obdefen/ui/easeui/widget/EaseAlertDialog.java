/*
 * Wraps an AlertDialog whose OK button, and optional Cancel button, report true or false to the
 * AlertDialogUser. Each report carries the bundle given at construction, so one callback can tell
 * several dialogs apart.
 */
package com.obdefen.ui.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 确认对话框: 确定 (和取消) 的结果连同 bundle 交给 AlertDialogUser
 */
public class EaseAlertDialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    private final AlertDialog.Builder builder;

    public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle, final AlertDialogUser user,
                           boolean showCancel) {
        // No cancel listener is set, so closing the dialog with the back key or by touching
        // outside makes no onResult call.
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (user != null) user.onResult(true, bundle);
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (user != null) user.onResult(false, bundle);
                }
            });
        }
    }

    /**
     * Each call creates and shows a new dialog from the same builder.
     */
    public void show() {
        builder.show();
    }
}
