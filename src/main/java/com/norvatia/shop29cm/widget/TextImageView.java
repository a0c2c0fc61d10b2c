/*
 * Shows an image loaded from a URL, with an optional title and description. The image is cached as
 * a file in the app's files directory, and the image view is sized to the bitmap's aspect ratio.
 * setImage stores the URL and calls setImageFromFile, which either decodes an existing file or
 * starts a download. Decoding runs on the calling thread or on a shared five-thread pool.
 * Downloads are shared across instances through two static collections guarded by the
 * TextImageView class lock: a list of in-flight URLs and a map of waiting callbacks. After
 * downloading, the thread posts each waiting view's setImageToImageView, which decodes the saved
 * file.
 */
package com.norvatia.shop29cm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.net.FileMananger;
import com.norvatia.shop29cm.net.HttpConnection;
import com.norvatia.shop29cm.util.DebugLog;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextImageView extends RelativeLayout {
    public static final boolean DEBUG_IS_USE_GLIDE = false;
    private static final String RESIZE_PARAM_PREFIX = "cmd=thumb";
    private static final String TAG = "TextImageView";
    /**
     * Shared by every instance. When useMainThread is off, each decode is queued here, so at most
     * five files decode at once and the rest wait in queue order.
     */
    private static final ExecutorService imageDecoderExecutor = Executors.newFixedThreadPool(5);
    /**
     * URLs whose download thread is running. A second request for one of them only registers a
     * callback instead of starting another thread. In the shown code it is read and changed only
     * under the TextImageView class lock.
     */
    public static ArrayList<String> arrDownloadImages = new ArrayList<>(); // 다운로드 중
    /**
     * Static map from URL to the runnables waiting on that download; each one added is posted
     * when it finishes.
     */
    public static HashMap<String, ArrayList<Runnable>> mapDownloadRunnables = new HashMap<>();
    @NonNull
    private final ImageView mImageView;
    @NonNull
    private final ImageView videoPlayView;
    @NonNull
    private final TextView mTvDescription;
    @NonNull
    private final TextView mTvTitle;
    private final Handler handler;
    /**
     * -1 means unset, so setImageFromFile takes the target width from this view's own layout
     * params instead.
     */
    private int defaultWidth = -1;
    private boolean mIsTitleUnderLine;
    /**
     * Passed to BitmapFactory as inSampleSize, so 2 decodes at about half width and height. A
     * value of 1 keeps full size and also suppresses the fade-in on background decodes.
     */
    private int mSampleSize;
    /**
     * Height hint passed to the downloader, and used as the bitmap height when decoding reports no
     * positive height.
     */
    private int mImageHeight;
    /**
     * When false, a missing file stays missing and the image stays empty.
     */
    private boolean mIsDownload;
    private Object mGlideLock = new Object();
    // 이미지를 디코딩을 하고 set 을 해줌.
    public Runnable setImageToImageView = new Runnable() {
        public void run() {
            // Passes true so that a file still absent after a failed download is sent to decoding
            // rather than starting another download. It works on whatever mImageURL holds when it
            // runs.
            setImageFromFile(true);
        }
    };
    /**
     * When true, decoding, sizing and the fade-in all happen synchronously inside
     * setImageFromFile, which must then run on the UI thread.
     */
    private boolean useMainThread;
    private boolean applyCircleDrawable;
    public String mImageURL;
    /**
     * Query text built from a string resource. setImage appends it to URLs that lack the resize
     * prefix.
     */
    private String resizeParam;
    /**
     * Only checked on the background decode path.
     */
    private boolean dontAnimationOnLoadComplete;

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_text_image, this);
        mImageView = (ImageView) findViewById(R.id.tv_text_image_view_image);
        videoPlayView = (ImageView) findViewById(R.id.tv_text_image_view_blind);
        mTvDescription = (TextView) findViewById(R.id.tv_text_image_view_text);
        mTvTitle = (TextView) findViewById(R.id.tv_text_image_view_title);
        mSampleSize = 1;
        mIsDownload = true;
        mTvTitle.setVisibility(View.GONE);
        mTvDescription.setVisibility(View.GONE);

        // FIXME: getHandler() 가 null 인 경우가 있다. 강제로 만들자.
        handler = getHandler() != null ? getHandler() : new Handler();
    }

    public TextImageView setUsingMainThread(boolean useMainthread) {
        useMainThread = useMainthread;

        return this;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setFollowingTextMove(boolean isMove) {
        if (isMove) {
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_following_textview);
            mTvTitle.setPadding(0, padding, 0, padding);
        } else {
            mTvTitle.setPadding(0, 0, 0, 0);
        }
    }

    public void setIsTitleUnderLine(boolean isUnderLine) {
        mIsTitleUnderLine = isUnderLine;
    }

    public boolean recycleImage() {
        try {
            // Clearing the URL makes a later setImage with the same URL reload. It also makes
            // pending background decodes for the old URL drop their result.
            mImageView.setImageDrawable(null);
            mImageURL = null;
        } catch (Exception e) {
        }

        // Always returns true; resetImage relies on this to go on reloading.
        return true;
    }

    public void setVideoMode(boolean isVideo) {
        if (isVideo) {
            videoPlayView.setVisibility(View.VISIBLE);
        } else {
            videoPlayView.setVisibility(View.GONE);
        }
    }

    public TextImageView setText(String title, String description) {
        setTitle(title);
        setDescription(description);

        return this;
    }

    public void resetImage() {
        // recycleImage nulls mImageURL, so the URL is saved and restored around it. Passing false
        // means a missing file starts a download if downloading is enabled.
        final String URL = mImageURL;
        if (recycleImage()) {
            mImageURL = URL;
            setImageFromFile(false);
        }
    }

    public TextImageView setSampleSize(int sampleSize) {
        mSampleSize = sampleSize;

        return this;
    }

    public TextImageView setApplyCircleDrawable(boolean applyCircleDrawable) {
        this.applyCircleDrawable = applyCircleDrawable;

        return this;
    }

    public TextImageView setIsDownloadImage(boolean b) {
        mIsDownload = b;

        return this;
    }

    public TextImageView setResizeParam(int width, int height) {
        resizeParam = getContext().getString(R.string.image_resize_param, width, height);

        return this;
    }

    public TextImageView setDontAnimationOnLoadComplete(boolean value) {
        dontAnimationOnLoadComplete = value;

        return this;
    }

    public TextImageView setResizeParamByResId(int widthResId, int heightResId) {
        int width = getResources().getDimensionPixelSize(widthResId);
        int height = getResources().getDimensionPixelSize(heightResId);

        return setResizeParam(width, height);
    }

    // create Image 할 때 항상 imageWidth가 아닌 imageHeight를 받아오도록 한다.
    public TextImageView setImage(String url, int imageHeight) {
        return setImage(url, imageHeight, -1);
    }

    public TextImageView setImage(String url, int imageHeight, int defaultWidth) {
        if (url == null) {
            mImageView.setImageDrawable(null);
        } else {
            // With a resize param set, a URL ending in img.jpg gains "?" plus the param, while
            // img.jpg?v=2 gains "&" plus it. URLs already containing the resize prefix are left
            // alone, so the param is never added twice.
            if (!TextUtils.isEmpty(resizeParam) && !url.contains(RESIZE_PARAM_PREFIX)) {
                url += (url.contains("?") ? "&" : "?") + resizeParam;
            }

            // The comparison uses the URL after the param is appended. An unchanged URL keeps the
            // current drawable on screen while reloading instead of blanking it.
            if (!url.equals(mImageURL)) {
                recycleImage();
            }

            mImageURL = url;
            mImageHeight = imageHeight;
            this.defaultWidth = defaultWidth;
            setImageFromFile(false);
        }

        return this;
    }

    public TextView getTitleTextView() {
        return mTvTitle;
    }

    public TextView getDescriptionTextView() {
        return mTvDescription;
    }

    private void setImageFromFile(boolean bIsDownImage) {
        // 기존에 이미지가 있는 경우를 대비해서 clearAnimation 을 해 준다.
        mImageView.clearAnimation();

        try {
            FileMananger fm = FileMananger.getInstance();

            // The file name comes from FileMananger for this URL, and whether that file exists
            // decides between decoding and downloading.
            String path = getContext().getFilesDir() + "/" + fm.getURLToFileName(mImageURL);
            Bitmap bitmap;
            File file = new File(path);
            // bIsDownImage forces the decode branch even without a file. In the shown code it is
            // true only when called from the download callback.
            if (file.exists() || bIsDownImage) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;
                options.inPurgeable = true;
                options.inSampleSize = mSampleSize;

                if (useMainThread) { /* use main thread */
                    // Decodes on the calling thread. When decoding reports no positive size, the
                    // fallbacks below use the display width and the height hint.
                    bitmap = BitmapFactory.decodeFile(getContext().getFilesDir() + "/" + fm.getURLToFileName(mImageURL), options);

                    int width;
                    if (options.outWidth > 0) {
                        width = options.outWidth;
                    } else {
                        width = DisplayUtils.getDisplayWidth();
                    }

                    int height;
                    if (options.outHeight > 0) {
                        height = options.outHeight;
                    } else {
                        height = mImageHeight;
                    }

                    // 이미지의 width = image가 속해있는 뷰의 width( = TextImageView ), height = height*(image가 속해있는 뷰의width/width)
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();
                    // An explicit defaultWidth wins; otherwise this view's layout width is used.
                    // MATCH_PARENT is -1, so with neither one set the image fills the width.
                    int imageWidth = -1;
                    if (defaultWidth > 0) {
                        imageWidth = defaultWidth;
                    } else if (getLayoutParams() != null) {
                        imageWidth = getLayoutParams().width;
                    }

                    // Example: a view 1080 wide and a 540x300 bitmap give 1080x600, from 300 *
                    // 1080 / 540. Multiplying before dividing keeps integer precision.
                    if (imageWidth == LayoutParams.MATCH_PARENT) {
                        int w = getWidth() > 0 ? getWidth() : DisplayUtils.getDisplayWidth();
                        layoutParams.width = w;
                        layoutParams.height = height * w / width;
                    } else if (imageWidth == LayoutParams.WRAP_CONTENT) {
                        layoutParams.width = width * mSampleSize;
                        layoutParams.height = height * mSampleSize;
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else {
                        layoutParams.width = imageWidth;
                        layoutParams.height = height * imageWidth / width;
                    }

                    mImageView.setLayoutParams(layoutParams);
                    if (applyCircleDrawable) {
                        mImageView.setImageDrawable(new CircleDrawable(bitmap));
                    } else {
                        mImageView.setImageBitmap(bitmap);
                    }

                    // This path always fades in, unlike the background path.
                    Animation fadein = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    fadein.setDuration(200);
                    fadein.setInterpolator(new DecelerateInterpolator(1.0f));
                    mImageView.startAnimation(fadein);
                } else {
                    final String decodeURL = mImageURL;
                    imageDecoderExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after setImageFromFile returns; it decodes the URL captured when
                            // queued, and the result is dropped if the view's URL has changed since.
                            final Bitmap bitmap;
                            int width;
                            int height;

                            try {
                                // OutOfMemoryError is caught here because setImageFromFile's own
                                // catch has already returned by the time this runs on a pool
                                // thread.
                                bitmap = BitmapFactory.decodeFile(getContext().getFilesDir() + "/" + fm.getURLToFileName(decodeURL), options);
                            } catch (OutOfMemoryError e) {
                                DebugLog.error("TextImageView.setImageFromFile occurs OOM");
                                return;
                            }
                            if (bitmap == null) {
                                DebugLog.error("TextImageView.setImageFromFile.bitmap is null");
                                return;
                            }
                            if (options.outWidth > 0) {
                                width = options.outWidth;
                            } else {
                                width = DisplayUtils.getDisplayWidth();
                            }
                            if (options.outHeight > 0) {
                                height = options.outHeight;
                            } else {
                                height = mImageHeight;
                            }

                            // Copied into finals so the posted UI runnable can read them.
                            final int originWidth = width;
                            final int originHeight = height;
                            // Layout params and the image are changed only on the handler's
                            // thread, so sizing and display are posted there.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 이미지의 width = image가 속해있는 뷰의 width( = TextImageView ), height = height*(image가 속해있는 뷰의width/width)
                                    if (!TextUtils.equals(decodeURL, mImageURL)) {
                                        return;
                                    }
                                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) mImageView.getLayoutParams();

                                    // Uses the same sizing rules and worked numbers as the
                                    // synchronous path. They are recomputed here because
                                    // defaultWidth, the layout params and getWidth may have
                                    // changed while decoding.
                                    int imageOriginWidth = -1;
                                    if (defaultWidth > 0) {
                                        imageOriginWidth = defaultWidth;
                                    } else if (getLayoutParams() != null) {
                                        imageOriginWidth = getLayoutParams().width;
                                    }

                                    /* 원본 비율대로 이미지 뷰크기를 설정하는 코드 */
                                    if (imageOriginWidth == LayoutParams.MATCH_PARENT) {
                                        int w = getWidth() > 0 ? getWidth() : DisplayUtils.getDisplayWidth();

                                        layoutParams.width = w;
                                        layoutParams.height = originHeight * w / originWidth;
                                    } else if (imageOriginWidth == LayoutParams.WRAP_CONTENT) {
                                        layoutParams.width = originWidth * mSampleSize;
                                        layoutParams.height = originHeight * mSampleSize;
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    } else {
                                        layoutParams.width = imageOriginWidth;
                                        layoutParams.height = originHeight * imageOriginWidth / originWidth;
                                    }

                                    mImageView.setLayoutParams(layoutParams);

                                    if (applyCircleDrawable) {
                                        mImageView.setImageDrawable(new CircleDrawable(bitmap));
                                    } else {
                                        mImageView.setImageBitmap(bitmap);
                                    }

                                    // Fades in only for subsampled images that have not opted out;
                                    // full-size loads appear at once.
                                    if (mSampleSize != 1 && !dontAnimationOnLoadComplete) {
                                        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                                        fadeIn.setDuration(200);
                                        fadeIn.setInterpolator(new DecelerateInterpolator(1.0f));
                                        mImageView.startAnimation(fadeIn);
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (mIsDownload) {
                // Reached only when the file is missing and this is not a download callback.
                downloadImageFromURL(getContext(), mImageURL, mImageHeight);
            }
        } catch (OutOfMemoryError e) {
            DebugLog.error("TextImageView.setImageFromFile.OOM=" + e);
        } catch (Exception e) {
            DebugLog.error("TextImageView.setImageFromFile.exception = " + e);
        }
    }

    public TextImageView setTitle(String aTitle) {
        // When Util.isNull rejects the title, the previous text and visibility are left unchanged.
        if (!Util.isNull(aTitle)) {
            if (mIsTitleUnderLine) {
                // The title text is parsed as HTML together with the u tags.
                mTvTitle.setText(Html.fromHtml("<u>" + Util.replaceLineTag(aTitle) + "</u>"));
            } else {
                mTvTitle.setText(Util.replaceLineTag(aTitle));
            }
            mTvTitle.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public TextImageView setDescription(String aDescription) {
        if (!Util.isNull(aDescription)) {
            mTvDescription.setText(Util.replaceLineTag(aDescription));
            mTvDescription.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public void downloadImageFromURL(Context context, final String aImgURL, int imageHeight) {
        if (aImgURL != null) {
            // The class lock serializes this check-and-register with the download threads'
            // cleanup, so each URL has at most one running download thread at a time.
            synchronized (TextImageView.class) {
            int length = arrDownloadImages.size();
            for (int i = 0; i < length; i++) {
                // Already downloading: this view's callback is added to the waiting list and no
                // thread starts. A view that asks twice is added twice.
                if (aImgURL.equals(arrDownloadImages.get(i))) {
                    if (mapDownloadRunnables.get(aImgURL) == null) {
                        mapDownloadRunnables.put(aImgURL, new ArrayList<Runnable>());
                    }
                    ArrayList<Runnable> arrRunnable = mapDownloadRunnables.get(aImgURL);
                    arrRunnable.add(setImageToImageView);
                    mapDownloadRunnables.put(aImgURL, arrRunnable);
                    return;
                }
            }
            // First request: the URL is marked in flight and the callback registered, then the
            // thread starts while the lock is still held.
            arrDownloadImages.add(aImgURL);

            if (mapDownloadRunnables.get(aImgURL) == null) {
                mapDownloadRunnables.put(aImgURL, new ArrayList<Runnable>());
            }
            ArrayList<Runnable> arrRunnable = mapDownloadRunnables.get(aImgURL);
            arrRunnable.add(setImageToImageView);
            mapDownloadRunnables.put(aImgURL, arrRunnable);
            DownloadImageFromURL dif = new DownloadImageFromURL(context, aImgURL, imageHeight);
            dif.start();
            }
        }
    }

    /**
     * Downloads one URL to the files directory, then posts every registered callback so each
     * waiting view decodes it.
     */
    public class DownloadImageFromURL extends Thread {
        /**
         * Shadows the outer view's mImageURL, so the thread keeps working on the URL it was
         * started with even if the view is rebound.
         */
        private String mImageURL;

        private Context mContext;
        private int mImageHeight;

        public DownloadImageFromURL(Context context, String aImgURL, int imageHeight) {
            mContext = context;
            mImageURL = aImgURL;
            mImageHeight = imageHeight;
        }

        public void run() {
            try {
                super.run();
                FileMananger fm = FileMananger.getInstance();
                String filePath = mContext.getFilesDir() + "/" + fm.getURLToFileName(mImageURL);
                File file = new File(filePath);
                if (file.exists()) {
                    synchronized (TextImageView.class) {
                        mapDownloadRunnables.remove(mImageURL);
                    }
                } else {
                    HttpConnection hc = HttpConnection.getInstance();
                    // The bitmap is only written to the file and then recycled; views decode their
                    // own copy from disk.
                    Bitmap bitmap = hc.downloadImageFile(mContext, mImageURL, mImageHeight);
                    if (bitmap != null) {
                        if (fm.saveBitmapToFile(mContext, mImageURL, bitmap)) {
                        }

                        bitmap.recycle();
                    }
                    // Removing the URL and posting the callbacks under one lock keeps any request
                    // from registering after the callbacks were posted.
                    synchronized (TextImageView.class) {
                        int length = arrDownloadImages.size();
                        for (int i = 0; i < length; i++) {
                            if (mImageURL.equals(arrDownloadImages.get(i))) {
                                arrDownloadImages.remove(i);
                                break;
                            }
                        }
                        ArrayList<Runnable> arrRunnable = mapDownloadRunnables.get(mImageURL);
                        // Every registered runnable is posted, so each waiting view decodes the
                        // file.
                        for (Runnable runnable : arrRunnable) {
                            // Posted through the starting view's handler, so a callback registered
                            // by another view also runs on this handler's thread.
                            handler.post(runnable);
                        }
                        mapDownloadRunnables.remove(mImageURL);
                    }
                }
            } catch (Exception e) {
                DebugLog.error("TextImageView.DownloadImageFromURL.exception = " + e);
                synchronized (TextImageView.class) {
                    // Clearing both entries lets a later request start a fresh download. Callbacks
                    // registered so far are discarded without running.
                    arrDownloadImages.remove(mImageURL);
                    mapDownloadRunnables.remove(mImageURL);
                }
            }
        }
    }
}
