/*
 * Fetches one bitmap through the shared HttpConnection on a background thread, then puts it into
 * the ImageView held since construction.
 */
package com.norvatia.shop29cm.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Downloads one image URL (the execute argument) off the main thread and sets it on the view.
 * width is handed to HttpConnection.downloadImageFile as its length; idx is the caller's position
 * of the view and is not needed here. A failed download leaves the view as it was.
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
    private final ImageView mImageView;
    private final int mWidth;

    public ImageLoader(ImageView imageView, int width, int idx) {
        mImageView = imageView;
        mWidth = width;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Runs on the worker thread. Only the first execute argument is read, so execute needs at
        // least one URL.
        return HttpConnection.getInstance().downloadImageFile(mImageView.getContext(), params[0], mWidth);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
