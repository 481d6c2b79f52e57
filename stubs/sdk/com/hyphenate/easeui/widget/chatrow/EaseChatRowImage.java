/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * A picture message: the picture in the layout's image view (id image).
 */
public abstract class EaseChatRowImage extends EaseChatRow {
    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViewById() {
        imageView = findViewById(id("image"));
    }

    /** The picture, decoded at no more than twice the view's size. */
    @Override
    protected void onSetUpView() {
        // The picture is decoded from its local file on the calling thread, where EaseUI's row
        // shows a cached thumbnail loaded in the background.
        String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = Math.max(1, imageView.getLayoutParams().width * 2);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        if (picture != null) {
            imageView.setImageBitmap(picture);
        }
    }

    @Override
    protected void onViewUpdate(EMMessage message) {
        showSendStatus(message);
    }
}
