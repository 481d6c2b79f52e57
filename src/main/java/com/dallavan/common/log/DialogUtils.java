/*
 * Shows a message dialog with a single confirm button that dismisses it; setCancelable(false)
 * keeps taps outside and back presses from closing it.
 */
package com.dallavan.common.log;

import android.content.Context;

import com.dallavan.baselib.view.MessageDialog;

public class DialogUtils {

    /**
     * 显示消息提示框
     */
    public static void showMessageDialog(Context context, String message) {
        new MessageDialog.AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .create()
                .show();
    }
}
