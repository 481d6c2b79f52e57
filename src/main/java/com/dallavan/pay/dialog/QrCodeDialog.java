/*
 * Builds a non-cancellable dialog that shows an invoice number both as text and as a barcode image
 * made by BarcodeUtils.createBarcode. build() sizes the dialog to the screen width less dp_30 and
 * sizes the image to fit inside it. Only the close icon dismisses the dialog, and the caller must
 * call show().
 */
package com.dallavan.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.util.BarcodeUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.pay.R;

public class QrCodeDialog extends Dialog {
    public QrCodeDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private Context context;
        private String invoiceNumber;

        public Builder(Context context) {
            this.context=context;
        }

        public Builder setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
            return this;
        }

        public QrCodeDialog build() {
            QrCodeDialog dialog = new QrCodeDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.pay_dialog_qr_code, null);
            // For example, on a 1080-pixel screen with dp_30 at 90 pixels, the dialog is 990
            // pixels wide.
            int width= (int) (ScreenUtils.getScreenWidth() - context.getResources().getDimension(R.dimen.dp_30));
            dialog.setContentView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView qr_code_tv= (TextView) view.findViewById(R.id.qr_code_tv);
            ImageView qr_code_iv= (ImageView) view.findViewById(R.id.qr_code_iv);
            // The barcode is dp_45 narrower than the dialog and one fifth as tall as it is wide,
            // e.g. 990 - 135 = 855 by 171 pixels. The same size is given to the view's layout
            // params and to the generated bitmap.
            int barcodeWidth= (int) (width-context.getResources().getDimension(R.dimen.dp_45));
            int barcodeHeight=barcodeWidth/5;
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) qr_code_iv.getLayoutParams();
            layoutParams.width=barcodeWidth;
            layoutParams.height=barcodeHeight;
            qr_code_tv.setText(invoiceNumber);
            Bitmap qrCode= BarcodeUtils.createBarcode(context,invoiceNumber,barcodeWidth,barcodeHeight,false);
            qr_code_iv.setImageBitmap(qrCode);
            View close_iv=view.findViewById(R.id.close_iv);
            close_iv.setOnClickListener(v -> dialog.dismiss());
            // Back presses and outside taps are ignored, so close_iv is the only way to dismiss
            // the dialog.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
