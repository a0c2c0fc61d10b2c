/*
 * Stateless static helpers used across the app's screens. They cover confirmation alerts built on
 * AlertDialog and string cleanup and encoding: line tags, URL encoding, a SHA-256 password digest,
 * and price and date formatting. They also cover lenient number and version parsing that turns bad
 * input into 0, screen and device queries, and drawable release for view trees. For navigation, a
 * tapped object is turned into a Link and opened, or a video is handed to a player. No field ever
 * changes, so the methods can be called in any order.
 */
package com.norvatia.shop29cm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.norvatia.shop29cm.MainActivity;
import com.norvatia.shop29cm.data.DataCell;
import com.norvatia.shop29cm.data.Item;
import com.norvatia.shop29cm.data.Link;
import com.norvatia.shop29cm.data.ProductCell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Static helpers shared by the screens, adapters and loaders.
 */
public class Util {

    /**
     * Video type whose path is a YouTube video id; any other type is opened by its path.
     */
    private static final String VIDEO_TYPE_YOUTUBE = "youtube";

    /**
     * Line tags the server puts in texts: &lt;br&gt; in its forms, and a literal backslash-n.
     */
    private static final String LINE_TAG_PATTERN = "(?i)<br\\s*/?>|\\\\n";

    /****************************************************************
     * 알림창
     ****************************************************************/

    /**
     * Shows a modal alert with "확인", and "취소" too when withCancel is set. Both buttons close it;
     * "확인" then runs onOk, when given, with the button as the view. context must be an Activity.
     */
    public static void showCommonAlert(Context context, String msg, boolean withCancel, View.OnClickListener onOk) {
        // Passes false, so msg is shown as plain text and any tags in it appear literally.
        showCommonAlert(context, msg, withCancel, onOk, false);
    }

    /**
     * As the 4-argument form; with msgIsHtml the message is read as HTML (&lt;br&gt;, &lt;font&gt;).
     */
    public static void showCommonAlert(Context context, String msg, boolean withCancel, final View.OnClickListener onOk,
                                       boolean msgIsHtml) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgIsHtml ? Html.fromHtml(msg) : msg);
        // Not cancelable: the back key and touches outside do not close it, so only a button ends
        // the alert, and onOk runs only from 확인.
        builder.setCancelable(false);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOk != null) {
                    // which is BUTTON_POSITIVE here, so onOk receives the 확인 button view itself.
                    onOk.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        });
        if (withCancel) {
            // A null listener still closes the dialog, and onOk is not run.
            builder.setNegativeButton("취소", null);
        }
        builder.show();
    }

    /****************************************************************
     * 문자열
     ****************************************************************/

    /**
     * True for null, "" and "null" (what JSON optString gives for a null value).
     */
    public static boolean isNull(String str) {
        // TextUtils.isEmpty covers null and "", so a string of only whitespace such as " " still
        // counts as a value.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Turns the server's line tags into "\n"; null gives "".
     */
    public static String replaceLineTag(String str) {
        return replaceLineTag(str, "\n");
    }

    /**
     * Turns the server's line tags into replacement; null gives "".
     */
    public static String replaceLineTag(String str, String replacement) {
        if (str == null) return "";
        // quoteReplacement keeps $ and \ in replacement literal instead of reading them as group
        // references. For example, "a<BR />b" followed by a backslash, an "n" and "c" gives the
        // lines a, b and c.
        return str.replaceAll(LINE_TAG_PATTERN, Matcher.quoteReplacement(replacement));
    }

    /**
     * Removes every space: "black we love" gives "blackwelove".
     */
    public static String removeBlank(String str) {
        // Only the ASCII space is removed; tabs and other blanks stay. str must not be null.
        return str.replace(" ", "");
    }

    /**
     * URL-encodes str as UTF-8 for a request parameter; null gives "".
     */
    public static String encodingString(String str) {
        if (str == null) return "";
        try {
            // Spaces become "+" and reserved characters become %XX of their UTF-8 bytes, so "a
            // b&c" gives "a+b%26c".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so the unencoded text would come back
            // only if that were not so.
            return str;
        }
    }

    /**
     * One-way hash of the password keyed by the id: the lowercase hex SHA-256 of the UTF-8 bytes of
     * id + ":" + pw. The server stores and compares this value, never the password.
     */
    public static String encodingPassword(String id, String pw) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The ":" separator keeps id and password apart, so "ab" with "c" and "a" with "bc"
            // hash different inputs ("ab:c" against "a:bc").
            byte[] hash = digest.digest((id + ":" + pw).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking to 0–255 makes each byte exactly two lowercase hex digits: -1 becomes
                // "ff" and 10 becomes "0a", so the 32 digest bytes give 64 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is unchecked and callers need no
            // catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 12000 gives "12,000".
     */
    public static String convertPriceNumberFormat(long price) {
        // Grouping symbols come from the default locale, and negative values keep their sign:
        // -1500 gives "-1,500".
        return new DecimalFormat("#,###").format(price);
    }

    /**
     * Re-formats a date stored as Database.DATABASE_DATE_TYPE with pattern; a date that does not
     * parse is returned as it is.
     */
    public static String getDateForamt(String date, String pattern) {
        try {
            // Parsing and formatting both use the default locale, so month or day names in either
            // pattern follow it.
            Date parsed = new SimpleDateFormat(Database.DATABASE_DATE_TYPE, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /****************************************************************
     * 숫자
     ****************************************************************/

    /**
     * 0 when str is null or not a number.
     */
    public static int parseToInt(String str) {
        try {
            // Integer.parseInt takes only an optional sign and digits: "-7" gives -7, while " 3",
            // "12.5" and values past the int range all give 0.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The int an object (an Integer, or a String of digits) stands for; 0 otherwise.
     */
    public static int parsingObjectToInt(Object object) {
        // String.valueOf turns null into "null" and a Long 5 into "5", so both are handled. A
        // Double 5.0 becomes "5.0" and gives 0.
        return parseToInt(String.valueOf(object));
    }

    /**
     * Removes every "." and parses the rest: "2.3.1" gives 231; 0 for null or non-numeric text.
     */
    public static int getParsingVersion(String version) {
        try {
            // Part boundaries are lost, so "2.10" gives 210 while "3.0" gives 30; compareVersion
            // keeps the parts apart.
            return Integer.parseInt(version.replace(".", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits on literal dots and parses each part, and one bad part empties the whole result:
     * "2.3.1" gives {2,3,1}, while "2.3b", "" and null give {}.
     */
    private static int[] getVersionParts(String version) {
        try {
            String[] parts = version.split("\\.");
            int[] ret = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                ret[i] = Integer.parseInt(parts[i]);
            }
            return ret;
        } catch (Exception e) {
            return new int[0];
        }
    }

    /**
     * Compares two versions part by part, missing parts as 0: "2.3.10" is older than "2.4.0". A
     * null or non-numeric version has no parts, so it reads as 0.
     */
    public static int compareVersion(String a, String b) {
        int[] pa = getVersionParts(a);
        int[] pb = getVersionParts(b);
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            // Missing trailing parts count as 0, so "1.2" and "1.2.0" compare equal.
            int x = i < pa.length ? pa[i] : 0;
            int y = i < pb.length ? pb[i] : 0;
            if (x != y) {
                // The first differing part decides, and the result is always -1, 0 or 1; "10.0"
                // against "9.9" gives 1.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /****************************************************************
     * 화면
     ****************************************************************/

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getDisplayWidth();
    }

    public static int getScreenHeight(Context context) {
        // Reads heightPixels of the resources' display metrics, so the value changes with
        // orientation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's status_bar_height dimension; 0 when the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getDPToPx(Context context, int dp) {
        return DisplayUtils.toPixel(dp);
    }

    public static void setStrikeThruText(TextView textView, boolean isStrike) {
        // OR sets the strike flag and AND with its complement clears it; other paint flags such as
        // anti-aliasing are kept.
        if (isStrike) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Detaches the drawables of group and its descendants from their views. The rows of an
     * AdapterView are left alone: its adapter may hand them out again, as a list being refreshed
     * does. Returns false when there is no group.
     */
    public static boolean releaseView(ViewGroup group) {
        if (group == null) return false;
        releaseDrawables(group);
        return true;
    }

    private static void releaseDrawables(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            // Clearing the callback stops the drawable from calling back into the view to redraw
            // it; the view still holds the drawable.
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        // Walks depth-first over all descendants. An AdapterView still has its own background
        // released above, but its children are not entered.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseDrawables(group.getChildAt(i));
            }
        }
    }

    /****************************************************************
     * 단말
     ****************************************************************/

    /**
     * versionCode of this app; 0 if the package cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            // versionCode is the integer build number, separate from the versionName shown to
            // users.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * versionName of this app; "" if the package cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * ActivityManager.isLowRamDevice, which exists from KitKat; older devices give false.
     */
    public static boolean isLowRamDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // && short-circuits, so isLowRamDevice is never called before KitKat, where the method
        // does not exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am.isLowRamDevice();
    }

    public static boolean isConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, as in airplane mode,
        // and that reads as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /****************************************************************
     * 화면 이동
     ****************************************************************/

    /**
     * Opens what a tapped object points to: a Link as it is, a DataCell's or Item's link, and a
     * ProductCell (or a product cell Item) as its product. Objects without a link do nothing.
     */
    public static void moveToLink(MainActivity activity, Object data) {
        Link link = null;
        // A null data matches no instanceof test and falls through to doing nothing.
        if (data instanceof Link) {
            link = (Link) data;
        } else if (data instanceof DataCell) {
            link = ((DataCell) data).link;
        } else if (data instanceof ProductCell) {
            // A ProductCell carries only its id, so a product Link is built from it.
            link = getProductLink(((ProductCell) data).id);
        } else if (data instanceof Item) {
            Item item = (Item) data;
            if (item.type == Item.Type.PRODUCT_CELL) {
                link = getProductLink(item.productCell.id);
            } else {
                // A DATA_CELL item holds its cell's link here too.
                link = item.link;
            }
        }

        if (link != null) {
            link.showLink(activity);
        }
    }

    private static Link getProductLink(String productIdx) {
        Link link = new Link();
        // MENU_PRODUCT with the product id in value1 is the form in which a product is handed to
        // showLink.
        link.menu = Link.MENU_PRODUCT;
        link.value1 = productIdx;
        return link;
    }

    /**
     * Plays a video: the YouTube type in the YouTube player with path as the video id, any other
     * type by opening path with ACTION_VIEW.
     */
    public static void startVideo(Activity activity, String type, String path) {
        Intent intent;
        if (VIDEO_TYPE_YOUTUBE.equalsIgnoreCase(type)) {
            // Starts at 0 ms with autoplay on and lightbox off, so the video plays at once in the
            // full-screen player.
            intent = YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", path, 0, true, false);
        } else {
            // path is parsed as a URI, and the system picks an app that can view it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        }
        activity.startActivity(intent);
    }

    /**
     * Called just before ShareActivity opens. The share screen needs nothing prepared, so this
     * does nothing.
     */
    public static void prepareStartShareActivity(Activity activity) {
    }

    /**
     * Packs each run of PRODUCT_CELL items into MERGED_PRODUCT_CELL items of at most count cells,
     * one row each; other items pass through in order. Never returns null.
     */
    public static List<Item> convertMergedItemList(Item[] items, int count) {
        List<Item> list = new ArrayList<>();
        Item merged = null;
        for (Item item : items) {
            if (item.type == Item.Type.PRODUCT_CELL) {
                // A new merged row starts at the first product after any other item, or when the
                // current row already holds count cells. With count 2 and items P P P D P, the
                // rows are M(P,P), M(P), D, M(P). With count 0 or less, every product gets a row
                // of its own.
                if (merged == null || merged.items.size() >= count) {
                    merged = new Item();
                    merged.type = Item.Type.MERGED_PRODUCT_CELL;
                    list.add(merged);
                }
                merged.items.add(item);
            } else {
                // Clearing merged keeps the products on either side of another item in separate
                // rows.
                merged = null;
                list.add(item);
            }
        }
        return list;
    }
}
