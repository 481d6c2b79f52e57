/*
 * Builds a message dialog from settings gathered by AlertDialogBuilder. The builder only records
 * them; create() inflates the layout, fills in the message, binds or hides each button and sizes
 * the window. Each create() call makes a new dialog from the current settings, so one builder can
 * produce several dialogs.
 */
package com.dallavan.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Message dialog with up to two buttons (negative on the left, positive on the right), made by
 * {@link AlertDialogBuilder}. A button click only calls its listener: the listener dismisses the
 * dialog itself. A button set without a listener dismisses it.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * The button setters set these even when the text or listener is null, so a button shows
         * whenever its setter was called.
         */
        private boolean hasPositive;
        private boolean hasNegative;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Whether back and a touch outside the dialog close it.
         */
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            this.hasPositive = true;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            this.hasNegative = true;
            return this;
        }

        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(context);
            // Inflated with no parent; the dialog's width is fixed further down on its window
            // instead.
            View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_message, null);
            ((TextView) view.findViewById(R.id.base_message_tv)).setText(message);

            TextView positiveTv = view.findViewById(R.id.base_positive_tv);
            TextView negativeTv = view.findViewById(R.id.base_negative_tv);
            bindButton(dialog, positiveTv, hasPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeTv, hasNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider only sits between the buttons when both are present.
            view.findViewById(R.id.base_button_divider)
                    .setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);

            int width = context.getResources().getDimensionPixelSize(R.dimen.dp_280);
            dialog.setContentView(view);
            // The window takes a fixed width from the dimension resource and a height that wraps
            // the content.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * Hides a button whose setter was never called. Otherwise a click passes the dialog and
         * which (BUTTON_POSITIVE or BUTTON_NEGATIVE) to the listener. With a null listener the
         * click dismisses the dialog directly.
         */
        private void bindButton(MessageDialog dialog, TextView button, boolean shown, String text,
                                DialogInterface.OnClickListener listener, int which) {
            if (!shown) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
