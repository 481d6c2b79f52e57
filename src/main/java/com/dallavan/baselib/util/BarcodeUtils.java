/*
 * Builds a barcode bitmap in steps. It measures the caption height first and encodes the bars into
 * the height that is left. It copies the matrix into an ARGB pixel array, then makes a bitmap tall
 * enough for both bars and caption. Finally it paints a white strip below the bars and draws the
 * content centred in it. Without displayCode the caption height is 0, so the bitmap is exactly the
 * matrix.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 一维条形码(CODE 128)图片.
 */
public class BarcodeUtils {

    /**
     * Converted to pixels with the display metrics, so the caption scales with the user's
     * font-size setting.
     */
    private static final float TEXT_SIZE_SP = 14f;

    /**
     * A CODE 128 barcode of the content, width x height pixels, black bars on white. With
     * displayCode the content is written under the bars (inside the same height). Null when the
     * content cannot be encoded.
     */
    public static Bitmap createBarcode(Context context, String content, int width, int height, boolean displayCode) {
        Paint textPaint = null;
        int textHeight = 0;
        if (displayCode) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                    context.getResources().getDisplayMetrics()));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Rounded up so the caption always fits; a line height of 37.3 pixels reserves 38
            // rows.
            textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        }
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 0 means no quiet zone on either side of the bars; any needed margin must
            // come from the surrounding layout.
            hints.put(EncodeHintType.MARGIN, 0);
            // The bars get what is left of the height: a requested height of 200 with a 38-pixel
            // caption leaves 162 rows.
            matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height - textHeight, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix can be wider than requested when the content needs more modules, so the
        // bitmap uses the matrix size.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight + textHeight, Bitmap.Config.ARGB_8888);
        // Fills only the bar rows; the caption rows start transparent, as every new ARGB_8888
        // bitmap does.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        if (displayCode) {
            Canvas canvas = new Canvas(bitmap);
            Paint background = new Paint();
            background.setColor(Color.WHITE);
            // Whitens the caption strip so the text sits on white rather than on transparency.
            canvas.drawRect(0, matrixHeight, matrixWidth, matrixHeight + textHeight, background);
            // The baseline is the bar bottom minus ascent, so the top of the text line meets the
            // bottom of the bars.
            canvas.drawText(content, matrixWidth / 2f, matrixHeight - textPaint.getFontMetrics().ascent, textPaint);
        }
        return bitmap;
    }
}
