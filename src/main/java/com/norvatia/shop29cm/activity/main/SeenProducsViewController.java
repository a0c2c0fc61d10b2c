/*
 * Drives a sliding column of recently seen product thumbnails near the right edge of the screen.
 * The constructor measures the screen, places the frame in its collapsed position and builds a
 * fixed pool of hidden thumbnail views. setMenuItemVisibility then reloads the seen products from
 * SeenProductDatabase, shows one thumbnail per product and picks the collapsed and expanded
 * positions from the list length. Clicks on the up and down buttons reach startMotion through
 * onClick, which animates the frame between those two positions and records the result in isOpen.
 * A click on a thumbnail maps the view back to its list index and opens that product's page
 * through the activity.
 */
package com.norvatia.shop29cm.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.data.SeenProduct;
import com.norvatia.shop29cm.data.Status;
import com.norvatia.shop29cm.net.ImageLoader;
import com.norvatia.shop29cm.util.DisplayUtils;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.SeenProductDatabase;
import com.norvatia.shop29cm.util.Util;

import java.util.HashMap;
import java.util.List;

public class SeenProducsViewController implements View.OnClickListener {

    /*internal*/

    private final int list_x;
    /**
     * Frame y when expanded. setMenuItemVisibility recomputes it, and list_down_y below, for the
     * current list length.
     */
    private int list_up_y;
    private int list_down_y;
    /**
     * Endpoints of the running slide, kept in fields so the animation listeners can apply the
     * final y once the slide ends.
     */
    private int tmp_list_up_y;
    private int tmp_list_down_y;
    /**
     * Side of each square thumbnail in pixels. One row takes this plus the 2 x 5dp margin set in
     * setList.
     */
    private int thumbnailSize;
    private int stageHeight;
    /**
     * Fixed pool of thumbnail views. setList makes 20 of them, and only the first listLength are
     * shown.
     */
    private ImageView[] imageView;

    private int listLength;

    /*UI*/
    private final LinearLayout viewSeenProductsFrame;
    private final LinearLayout viewSeenProducts;

    /*external*/
    private final Status mStatus;
    private final MainActivity activity;
    private final View.OnClickListener menuClickListener;
    private ImageButton upBtnImg;
    private ImageButton downBtnImg;
    private List<SeenProduct> seenProductList;

    /**
     * Maps each pooled thumbnail back to its pool index, which is also its index in
     * seenProductList, so onClick can find the product.
     */
    private HashMap<ImageView, Integer> map = new HashMap<ImageView, Integer>();
    /**
     * True after an upward slide ends. It becomes false after a downward slide or a reload of
     * fewer than four items, and setMenuItemVisibility reads it to restore the frame position.
     */
    private boolean isOpen = false;

    public SeenProducsViewController(MainActivity activity, Status status) {
        this.activity = activity;
        mStatus = status;

        viewSeenProductsFrame = (LinearLayout) activity.findViewById(R.id.view_seen_products_frame);
        viewSeenProducts = (LinearLayout) activity.findViewById(R.id.view_seen_products);

        upBtnImg = (ImageButton) activity.findViewById(R.id.btn_menu_on);
        downBtnImg = (ImageButton) activity.findViewById(R.id.btn_menu_off);

        upBtnImg.setClickable(true);
        downBtnImg.setClickable(true);

        // Must be set before setList runs, since each pooled thumbnail registers this listener.
        menuClickListener = this;

        upBtnImg.setOnClickListener(menuClickListener);
        downBtnImg.setOnClickListener(menuClickListener);

        int stageWidth = Util.getScreenWidth(activity);
        stageHeight = Util.getScreenHeight(activity);

        // Example: a 1080-pixel-wide screen puts the column at x = 1080*83/100 = 896 and makes
        // thumbnails 1080*10/85 = 127 pixels, with integer division dropping the fraction.
        list_x = stageWidth * 83 / 100;

        thumbnailSize = stageWidth * 10 / 85;

        // Expanded y leaves room for seven rows plus 60dp above the bottom edge. The collapsed y
        // below leaves room for three rows.
        list_up_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 7 - DisplayUtils.toPixel(60);

        list_down_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 3 - DisplayUtils.toPixel(60);

        viewSeenProductsFrame.setX(list_x);
        viewSeenProductsFrame.setY(list_down_y);

        setList();

    }

    private void setList() {

        imageView = new ImageView[20];

        for (int i = 0; i < imageView.length; i++) {

            imageView[i] = new ImageView(activity);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // These 5dp top and bottom margins are the 2*toPixel(5) added to thumbnailSize in
            // every row-height formula.
            lp.setMargins(0, DisplayUtils.toPixel(5), 0, DisplayUtils.toPixel(5));

            imageView[i].setLayoutParams(lp);

            imageView[i].setClickable(true);

            imageView[i].setOnClickListener(menuClickListener);
            imageView[i].setVisibility(View.GONE);
            map.put(imageView[i], i);
            viewSeenProducts.addView(imageView[i]);

        }

    }

    public void setMenuItemVisibility() {

        if (imageView != null) {
            // Every pooled thumbnail is hidden first, so rows left over from a longer previous
            // list disappear.
            for (int i = 0; i < imageView.length; i++) {
                imageView[i].setVisibility(View.GONE);
            }

            if (seenProductList != null) {
                seenProductList.clear();
            }

            // The database is opened for this single read and closed right after.
            SeenProductDatabase seenProductDatabase = new SeenProductDatabase(activity);

            seenProductList = seenProductDatabase.getSeenProducts();

            seenProductDatabase.close();

            listLength = seenProductList.size();

            if (seenProductList == null || listLength <= 0) {
                return;
            }

            // With one to three items the whole list fits in the collapsed frame. The buttons are
            // hidden, the frame keeps its three-row height, and its y comes from the actual count
            // plus 40dp, so two items sit two rows and 40dp above the bottom.
            if (listLength < 4) {

                upBtnImg.setVisibility(View.GONE);
                downBtnImg.setVisibility(View.GONE);
                list_down_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * listLength - DisplayUtils.toPixel(40);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 3 + DisplayUtils.toPixel(30));

                viewSeenProductsFrame.setLayoutParams(lp);
                viewSeenProductsFrame.setY(list_down_y);

                isOpen = false;

            } else {

                // Both positions are reset to their full defaults because an earlier call with
                // fewer items may have overwritten them.
                list_up_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 7 - DisplayUtils.toPixel(60);

                list_down_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 3 - DisplayUtils.toPixel(60);

                if (listLength < 8) {
                    // With four to seven items the expanded frame rises only as far as the items
                    // need. For example, five items stop five rows plus 80dp above the bottom
                    // instead of seven rows plus 60dp.
                    list_up_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * listLength - DisplayUtils.toPixel(80);
                }

                // Keeps the frame in whichever state the last slide left it, with the matching
                // button shown.
                if (!isOpen) {
                    upBtnImg.setVisibility(View.VISIBLE);
                    downBtnImg.setVisibility(View.GONE);
                    viewSeenProductsFrame.setY(list_down_y);
                } else {
                    upBtnImg.setVisibility(View.GONE);
                    downBtnImg.setVisibility(View.VISIBLE);
                    viewSeenProductsFrame.setY(list_up_y);
                }

            }

            for (int i = 0; i < listLength; i++) {

                SeenProduct seenProduct = seenProductList.get(i);

                ImageView iv = imageView[i];

                iv.setVisibility(View.VISIBLE);

                // Query parameters ask for a square thumbnail of thumbnailSize pixels on each
                // side.
                String imgUrl = seenProduct.imgUrl + "?cmd=thumb&width=" + thumbnailSize + "&height=" + thumbnailSize + "&fit=true&ws=false";

                ImageLoader loader = new ImageLoader(iv, DisplayUtils.getDisplayWidth(), i);

                loader.execute(imgUrl);

            }
        }

    }

    /**
     * Slides the frame up (isUp true) or down between the collapsed and expanded y values. The
     * final position, buttons and isOpen are applied only when the animation ends.
     */
    public void startMotion(boolean isUp) {

        tmp_list_up_y = list_up_y;

        tmp_list_down_y = list_down_y;

        // These mirror the length-based adjustments in setMenuItemVisibility, so the slide uses
        // the same endpoints the reload would set.
        if (listLength < 8) {
            tmp_list_up_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * listLength - DisplayUtils.toPixel(80);
        }

        if (listLength < 4) {

            tmp_list_down_y = stageHeight - (thumbnailSize + DisplayUtils.toPixel(5) * 2) * listLength - DisplayUtils.toPixel(40);
        }

        if (isUp == true) {

            // The frame grows to seven rows plus 30dp before sliding up, so the extra thumbnails
            // are drawn during the motion.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 7 + DisplayUtils.toPixel(30));

            viewSeenProductsFrame.setLayoutParams(lp);

            // With y at 0 the translation's from and to deltas equal absolute positions, so the
            // slide runs from the collapsed y to the expanded y.
            viewSeenProductsFrame.setY(0);

            TranslateAnimation upAni = new TranslateAnimation(0, 0, tmp_list_down_y, tmp_list_up_y);

            upAni.setFillEnabled(true);

            upAni.setDuration(300); //duration for animation

            upAni.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.decelerate_interpolator));

            upAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The animation moves only the drawing, so the real y is set here to keep the
                    // frame where the slide ended.
                    viewSeenProductsFrame.setY(tmp_list_up_y);

                    upBtnImg.setVisibility(View.GONE);

                    downBtnImg.setVisibility(View.VISIBLE);

                    isOpen = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Clearing first drops any slide still attached to the frame before the new one
            // starts.
            viewSeenProductsFrame.clearAnimation();

            viewSeenProductsFrame.startAnimation(upAni);

        } else {

            viewSeenProductsFrame.setY(0);

            TranslateAnimation downAni = new TranslateAnimation(0, 0, tmp_list_up_y, tmp_list_down_y);

            downAni.setFillEnabled(true);

            downAni.setDuration(300); //duration for animation

            downAni.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.decelerate_interpolator));

            downAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    viewSeenProductsFrame.setY(tmp_list_down_y);

                    upBtnImg.setVisibility(View.VISIBLE);

                    downBtnImg.setVisibility(View.GONE);

                    // The frame shrinks back to three rows only after the slide down ends, so the
                    // lower rows stay drawn while it moves.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            (thumbnailSize + DisplayUtils.toPixel(5) * 2) * 3 + DisplayUtils.toPixel(30));

                    viewSeenProductsFrame.setLayoutParams(lp);

                    isOpen = false;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            viewSeenProductsFrame.clearAnimation();

            viewSeenProductsFrame.startAnimation(downAni);

        }

    }

    @Override
    public void onClick(View v) {
        // Identity checks pick out the two buttons. Any other view is one of the pooled
        // thumbnails.
        if (v == upBtnImg) {
            startMotion(true);
        } else if (v == downBtnImg) {
            startMotion(false);
        } else {
            // A thumbnail's pool index equals its position in seenProductList, since
            // setMenuItemVisibility fills views in list order.
            int index = map.get(v);
            SeenProduct sp = seenProductList.get(index);
            Bundle bundle = new Bundle();
            bundle.putString("product_idx", sp.idx);
            activity.setFragment(MenuManager.MenuType.PRODUCT, bundle, true);
        }
    }

}
