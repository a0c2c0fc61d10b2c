/*
 * Drives the app inside Robolectric as the Android system and a user would. The constructor starts
 * the server and ends the previous Host's activities; launch and open push activities onto a stack
 * of controllers. Every user step (tap, type, back, push, photo) ends in settle. Settle idles the
 * main looper, follows the activities, services and shares the app started, and draws a frame. It
 * repeats until its time is up and five checks in a row find no background work. All steps share
 * the stack, the results owed to requesters and the list of outside intents, so steps must run in
 * order on one Host.
 */
package shophost;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kakao.KakaoLink;
import com.pinterest.pinit.PinItButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import shopstub.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android would do it under Robolectric: starts the stand-in server, launches the
 * app's launcher activity, keeps the activity stack (starting what the app starts, delivering results,
 * finishing, back), lets the app's requests and timers run, and performs a user's steps: tap a view by
 * its id name or shown text, type into a field, press back. It prints the texts on screen and writes a
 * PNG of it. Used by the README's start command (AppHost) and by the tests.
 */
public class Host {
    private static Host previous;
    public final ShopServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activity started for a result → {the activity that asked, the intent it started}. */
    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();
    /** Intents the app started that leave it (web, share, dial...), newest last. */
    public final List<Intent> external = new ArrayList<>();
    private final java.util.Map<WebView, String> pagesLoaded = new java.util.WeakHashMap<>();
    private Bitmap frame;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int serviceStarts;
    private int toasts;
    private long toastShown;
    /** What the share stand-ins (Facebook's dialog, KakaoTalk's link, Pinterest's button) last received, as already printed. */
    private Object[] shared = handedToShares();

    public Host() throws IOException {
        server = ShopServer.start();
        // the app of an earlier test ends as its process would: its activities are destroyed (their timers stop)
        if (previous != null) {
            previous.end();
        }
        previous = this;
        // frames (animations, layout) follow the app's clock, which settle() moves on, as on a device;
        // unpaused, a looping animation (the intro's, while it waits) would keep the clock running
        ShadowChoreographer.setPaused(true);
        // Robolectric's native graphics look up their JNI class references (NIO buffers, FileDescriptor) on
        // first use; done here on the main thread, the lookup stays off the image loader's threads, where a
        // pending exception has made it fail and abort the process.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // the device's media store, which the gallery's picks come from and which sees a camera's file handed out
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private void end() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already ended with its test
            }
        }
        stack.clear();
        requests.clear();
    }

    /** The app ends as when its user closes it, and the launcher starts it again: what it stored on the device and the server's state stay. */
    public void restart() {
        end();
        launch(null);
    }

    /** Launches the app from its launcher activity (with {@code data}, an address handed to it, or null). */
    public Host launch(String data) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        intent.setComponent(new ComponentName(context, found.get(0).activityInfo.name));
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(data));
        }
        start(intent);
        settle(4000);
        return this;
    }

    /** Opens an intent handed to the app from outside (an address, a notification's tap) in the activity that takes it. */
    public void open(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo found = context.getPackageManager().resolveActivity(intent, 0);
        start(new Intent(intent).setComponent(new ComponentName(context, found.activityInfo.name)));
        settle(4000);
    }

    /** Delivers a broadcast sent from outside the app (a push service's message) to the app's receivers that take it. */
    public void broadcast(Intent intent) throws ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(context, new Intent(intent));
        }
        settle(500);
    }

    /**
     * Delivers a push as the push service does: the message broadcast with the extras of {@code query}
     * (name=value pairs joined by &amp;, as sent), handled to its end; then prints the notifications shown.
     */
    public void push(String query) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName());
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        try {
            broadcast(intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            System.out.println("[host] notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Taps the newest notification as the system does: the app opens its content intent, and an auto-cancel one goes. */
    public void tapNotification() {
        StatusBarNotification newest = null;
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
        }
        if (newest == null) throw new IllegalStateException("no notification is shown");
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(newest.getTag(), newest.getId());
        }
        open(shadowOf(newest.getNotification().contentIntent).getSavedIntent());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Any launch mode other than standard counts here. The matching activity is reused
        // wherever it sits in the stack, and everything above it is destroyed. Android reuses a
        // singleTop activity only when it is already on top.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && isSingle(stack.get(i).get())) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        // The covered activity is only paused, never stopped. Android stops an activity that an
        // opaque one hides.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private static boolean isSingle(Activity a) {
        try {
            int mode = a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode;
            return mode != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets the app work for {@code millis} of its clock, and its requests finish. */
    public void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        int quiet = 0;
        while (SystemClock.uptimeMillis() < end || quiet < 5) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            boolean busy = busy();
            try {
                Thread.sleep(busy ? 30 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = busy ? 0 : quiet + 1;
            followActivities();
            drawFrame();
            followServices();
            followShares();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                toastShown = SystemClock.uptimeMillis();
            }
            if (top() != null) {
                // the activity's current focus is its window's focused view, as on a device
                shadowOf(top()).setCurrentFocus(top().getWindow().getDecorView().findFocus());
            }
            if (SystemClock.uptimeMillis() > end + 60000) break;
        }
        for (View root : roots()) {
            finishPageLoads(root);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Web pages load as on a device (Robolectric has no web engine): each view's client hears its new address finish. */
    private void finishPageLoads(View v) {
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            String url = shadowOf(w).getLastLoadedUrl();
            WebViewClient client = shadowOf(w).getWebViewClient();
            // A new address is reported as started and finished at once, with no loading in
            // between and no error callback, unlike a real WebView. The map keeps an address from
            // being reported again while the view still shows it.
            if (url != null && !url.equals(pagesLoaded.put(w, url)) && client != null) {
                client.onPageStarted(w, url, null);
                client.onPageFinished(w, url);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Draws the top window as the display does each frame: scrolls (a pager's page turn) and view animations move on in drawing. */
    private void drawFrame() {
        View root = top() == null ? null : top().getWindow().getDecorView();
        // as on a device, a frame lays out what changed before it draws: a window waiting for layout waits for its traversal
        if (root == null || !root.isDirty() || root.isLayoutRequested() || root.getWidth() <= 0 || root.getHeight() <= 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // a frame's drawing time is the clock's now, as the display's frame sets it: view animations run by it
        Object attached = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (attached != null) org.robolectric.util.ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(frame));
    }

    private boolean busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !services.isEmpty();
    }

    /** Starts what the activities started, and ends the finished ones, delivering their results. */
    private void followActivities() {
        for (int i = 0; i < stack.size(); i++) {
            ShadowActivity shadow = shadowOf(stack.get(i).get());
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next == null) continue;
            Intent intent = next.intent;
            ComponentName cn = intent.getComponent();
            if (cn != null && cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                Activity requester = top(); // the started-for-result queue is the process's, not the activity's: the one on top asked
                start(intent);
                if (next.requestCode >= 0 && top() != requester) {
                    requests.put(top(), new Object[] {requester, intent});
                }
            } else {
                external.add(intent);
                System.out.println("[host] the app opened outside it: " + intent + textExtras(intent));
            }
            i = -1;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ActivityController<? extends Activity> done = stack.remove(i);
            Object[] request = requests.remove(a);
            if (request != null && !((Activity) request[0]).isDestroyed()) {
                // started for a result: the requester gets it, RESULT_CANCELED when none was set
                ShadowActivity sa = shadowOf(a);
                shadowOf((Activity) request[0]).receiveResult((Intent) request[1], sa.getResultCode(), sa.getResultIntent());
            }
            done.pause().stop().destroy();
            if (i > 0 && i == stack.size()) {
                stack.get(i - 1).resume();
            }
        }
    }

    /** An outside intent's text extras (text, subject, SMS body, mail address), one "name: value" each. */
    private static String textExtras(Intent intent) {
        StringBuilder sb = new StringBuilder();
        String[] names = {Intent.EXTRA_TEXT, Intent.EXTRA_SUBJECT, "sms_body", Intent.EXTRA_EMAIL};
        for (String name : names) {
            Object value = intent.getExtras() == null ? null : intent.getExtras().get(name);
            if (value != null) {
                sb.append("\n    ").append(name).append(": ")
                        .append(String.valueOf(value instanceof String[] ? String.join(", ", (String[]) value) : value).replace("\n", " | "));
            }
        }
        return sb.toString();
    }

    /** Starts the services the app started (a push's handler, which works on its own thread), and ends those that stopped. */
    @SuppressWarnings("unchecked")
    private void followServices() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                services.add(Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                        .create().startCommand(0, ++serviceStarts));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
                services.remove(i).destroy();
            }
        }
    }

    private static Object[] handedToShares() {
        return new Object[] {ShareDialog.shown, KakaoLink.sent, PinItButton.pinned};
    }

    /** Prints what a share stand-in was handed since the last look, one line each. */
    private void followShares() {
        Object[] now = handedToShares();
        if (now[0] != shared[0]) {
            ShareLinkContent c = (ShareLinkContent) now[0];
            System.out.println("[host] Facebook's share dialog was handed: title=" + c.getContentTitle() + ", description="
                    + c.getContentDescription() + ", link=" + c.getContentUrl() + ", image=" + c.getImageUrl());
        }
        if (now[1] != shared[1]) {
            System.out.println("[host] KakaoTalk was handed: " + ((String) now[1]).trim().replace("\n", " | "));
        }
        if (now[2] != shared[2]) {
            PinItButton p = (PinItButton) now[2];
            System.out.println("[host] Pinterest was handed: url=" + p.url + ", image=" + p.imageUrl + ", description=" + p.description);
        }
        shared = now;
    }

    /** The toast on screen (shown in the last 3.5 or 2 seconds of the app's clock), or null. */
    private Toast toast() {
        Toast t = ShadowToast.getLatestToast();
        long shownFor = t == null ? 0 : t.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
        return t != null && SystemClock.uptimeMillis() - toastShown < shownFor ? t : null;
    }

    /** The roots on screen, top last: the top activity's window, then any showing dialogs. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) roots.add(top().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /** Finds a shown view by its id name, or else by the text it shows (exact, then contained). */
    public View find(String target) {
        List<View> roots = roots();
        for (int pass = 0; pass < 6; pass++) {
            for (int r = roots.size() - 1; r >= 0; r--) {
                View v = find(roots.get(r), target, pass % 3, pass < 3);
                if (v != null) {
                    if (pass >= 3) {
                        // shown but scrolled away: bring it on screen as a finger scrolling would
                        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
                        ShadowLooper.idleMainLooper();
                    }
                    return v;
                }
            }
        }
        return null;
    }

    /** Shown and at least partly on screen (not a pager's page beside the current one, not scrolled away). */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private View find(View v, String target, int pass, boolean visibleOnly) {
        if (visibleOnly ? !onScreen(v) : !v.isShown()) return null;
        if (pass == 0 && v.getId() > 0 && target.equals(idName(v))) return v;
        if (pass > 0 && v instanceof TextView) {
            String text = ((TextView) v).getText().toString().replace('\n', ' ').trim();
            if (pass == 1 ? text.equals(target) : text.contains(target)) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target, pass, visibleOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Taps a view as a finger would: its own click, else the list row it sits in, else a touch. */
    public void tap(String target) {
        View v = require(target);
        // The click is run through performClick or performItemClick directly. Touch listeners and
        // pressed states, which a real finger would trigger, are passed only when nothing up the
        // chain takes a click and touch is used.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners() && c.isEnabled()) {
                c.performClick();
                settle(1500);
                return;
            }
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                settle(1500);
                return;
            }
        }
        touch(v);
        settle(1500);
    }

    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** A finger's tap at a point of the screen, {@code x} and {@code y} in dp from its top left, on the window on top there. */
    public void tapAt(float x, float y) {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        View base = top().getWindow().getDecorView();
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        // a dialog's window lies in the middle of the screen, as the screenshot draws it
        float dx = root == base ? 0 : (base.getWidth() - root.getWidth()) / 2f, dy = root == base ? 0 : (base.getHeight() - root.getHeight()) / 2f;
        touch(root, x * density - dx, y * density - dy);
        settle(1500);
    }

    private static void touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets {@code millis} pass on the app's clock and on the real one, which the app's java.util.Timer tasks run by. */
    public void pass(long millis) {
        long realEnd = System.currentTimeMillis() + millis;
        settle(millis);
        while (System.currentTimeMillis() < realEnd) {
            settle(50);
        }
    }

    /** Long-presses a view, else the nearest one around it that takes a long press. */
    public void longTap(String target) {
        View v = require(target);
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                v = c;
                break;
            }
        }
        v.performLongClick();
        settle(1500);
    }

    /** Drags a view down by half the screen, as a finger would; what the app then runs on its own thread gets time. */
    public void drag(String target) {
        View v = require(target);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, d = v.getRootView().getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + d / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + d, 0));
        // Real time passes here while the app's clock stands still. The move and up events carry
        // times t+100 and t+200, which the clock never reached, unlike a real finger's.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        settle(1500);
    }

    /** Types into a field (replacing its text). */
    public void type(String target, String text) {
        // The whole text arrives as one change, where a keyboard commits it piece by piece, so a
        // TextWatcher hears one edit rather than one per character.
        View v = require(target);
        ((EditText) v).setText(text);
        settle(500);
    }

    /** The soft keyboard's action key (search, done) on a field: one editor action, as the keyboard sends it
     *  (Enter key events on top would give a single-line field's action twice more since API 33). */
    public void enter(String target) {
        TextView v = (TextView) require(target);
        v.onEditorAction(v.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle(1500);
    }

    /** Scrolls a list to its end, as a finger flinging down would. */
    public void scroll(String target) {
        View v = require(target);
        if (v instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) v;
            list.setSelection(list.getCount() - 1);
        } else {
            v.scrollBy(0, 100000);
        }
        settle(1500);
    }

    /** Scrolls a list down by its own height, as one finger swipe would. */
    public void swipe(String target) {
        View v = require(target);
        if (v instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) v).scrollListBy(v.getHeight());
        } else {
            v.scrollBy(0, v.getHeight());
        }
        settle(1500);
    }

    /** Two fingers spreading apart on the screen (the app's share gesture). */
    public void spread() {
        View root = top().getWindow().getDecorView();
        float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f, d = root.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        float[][] steps = {{cx - 10, cx + 10}, {cx - d, cx + d}};
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 10, cy, 0));
        // a first move where the fingers went down: a list that takes the gesture over from a row sees it start there
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            float[] xs = steps[i < 2 ? 0 : 1];
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = xs[0];
            coords[0].y = cy;
            coords[1].x = xs[1];
            coords[1].y = cy;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * (i + 1), actions[i], 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, cx - d, cy, 0));
        settle(1500);
    }

    /**
     * The gallery or the camera the app asked for a photo (the newest outside intent, started for a result) hands
     * one back to the activity on top: a plain 1280x960 JPEG that the device keeps as turned by {@code degrees}
     * (the gallery's orientation column, the camera's EXIF tag in the file the app named).
     */
    public void photo(int degrees) {
        Intent asked = external.get(external.size() - 1);
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction());
        // A single flat colour of fixed size is handed back, differing only between camera and
        // gallery, where a real camera or gallery returns the picture's own content and size.
        Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        photo.eraseColor(camera ? 0xFF7FA65B : 0xFF5B7FA6);
        Intent data = null;
        try {
            File file = camera ? new File(Gallery.path((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
                    : File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (camera) {
                ExifInterface exif = new ExifInterface(file.getPath());
                int[] tags = {ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
                        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};
                // Unlike a camera, which sets the tag from how it was held, the tag here comes
                // from degrees in quarter turns. 90 gives index 1, ROTATE_90; 450 wraps to the
                // same index 1; 45 rounds down to index 0, NORMAL.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(tags[degrees / 90 % 4]));
                exif.saveAttributes();
            } else {
                data = new Intent().setData(Gallery.add(file.getPath(), degrees));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
        settle(1500);
    }

    /** The device's media store: a photo's row as an app reads it (its file and its orientation). */
    public static class Gallery extends ContentProvider {
        static final List<Object[]> photos = new ArrayList<>();

        static Uri add(String path, int degrees) {
            photos.add(new Object[] {path, degrees});
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + photos.size());
        }

        /** The file of a photo's address (a file address, or a row's). */
        static String path(Uri uri) {
            return "file".equals(uri.getScheme()) ? uri.getPath() : (String) photos.get(Integer.parseInt(uri.getLastPathSegment()) - 1)[0];
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Its scan of a file an app hands out (a camera's output file): the file's row. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(arg, 0));
            return out;
        }

        /**
         * Projection, selection, arguments and order are ignored. The cursor always has the data
         * and orientation columns and only the row whose 1-based number ends the address, so row 3
         * reads photos.get(2). The media store returns the columns asked for and filters by the
         * selection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION});
            c.addRow(photos.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
            return c;
        }

        /**
         * Every address is reported as a JPEG, where the media store reports a collection's
         * address with a directory type.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Inserting adds no row and returns null, unlike the media store, which returns the new
         * row's address.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Deletes nothing and reports 0, where the media store removes the matching rows and
         * returns their count; update below likewise changes nothing.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Back: closes a shown dialog, else the top activity's back. */
    public void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                settle(500);
                return;
            }
        }
        top().onBackPressed();
        settle(1500);
    }

    private View require(String target) {
        View v = find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing on screen is named or shows \"" + target + "\"\n" + texts());
        }
        return v;
    }

    /** The texts on screen, one per line, with the id name of each view that has one. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top() == null ? "(no activity)" : top().getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            texts(root, sb);
        }
        if (toast() != null) {
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (v instanceof WebView && v.isShown()) {
            // Robolectric has no web engine: the view takes no room and the page's title stays empty, so its address tells what it shows
            sb.append(v.getId() > 0 ? "[" + idName(v) + "] " : "").append("(web page) ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
            return;
        }
        if (!onScreen(v)) return;
        String id = v.getId() > 0 ? idName(v) : null;
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().replace('\n', ' ').trim();
            if (text.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "(" + ((EditText) v).getHint() + ")";
            }
            if (!text.isEmpty()) sb.append(id == null ? "" : "[" + id + "] ").append(text).append('\n');
        } else if (id != null && v.hasOnClickListeners()) {
            sb.append("[").append(id).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Writes a PNG of the screen: the top activity (over the one below when it is see-through) and dialogs. */
    public File screenshot(File file) throws IOException {
        View base = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        // Only the activity directly below shows through a floating or translucent top. Android
        // would show every see-through layer down to the first opaque one.
        if (stack.size() > 1 && top().getWindow().isFloating() || stack.size() > 1 && isTranslucent(top())) {
            stack.get(stack.size() - 2).get().getWindow().getDecorView().draw(canvas);
        }
        for (View root : roots()) {
            int save = canvas.save();
            // Every dialog dims what was drawn before it and is centred, whatever its window's
            // gravity or dim settings say, unlike Android, which follows those settings.
            if (root != base) {
                canvas.drawColor(0x88000000);
                canvas.translate((bmp.getWidth() - root.getWidth()) / 2f, (bmp.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (toast() != null) {
            // a text toast, drawn as the system draws one: light text on a dark box near the bottom
            TextView v = new TextView(top());
            v.setText(ShadowToast.getTextOfLatestToast());
            v.setTextColor(Color.WHITE);
            v.setBackgroundColor(0xDD333333);
            v.setPadding(40, 24, 40, 24);
            v.measure(View.MeasureSpec.makeMeasureSpec(bmp.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            canvas.translate((bmp.getWidth() - v.getWidth()) / 2f, bmp.getHeight() * 0.85f - v.getHeight());
            v.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean isTranslucent(Activity a) {
        android.content.res.TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = t.getBoolean(0, false);
        t.recycle();
        return translucent;
    }

    /** Runs one step given as the start command's argument: back, spread, type:ID=TEXT, enter:ID,
     *  scroll:ID, swipe:ID, long:TARGET, drag:TARGET, wait:SECONDS, photo[:DEGREES], push:QUERY, notification, at:X,Y,
     *  restart, or a tap target (an id name or a shown text). */
    public void step(String step) {
        if (step.equals("back")) back();
        else if (step.equals("restart")) restart();
        else if (step.equals("notification")) tapNotification();
        else if (step.startsWith("push:")) push(step.substring(5));
        else if (step.startsWith("at:")) tapAt(Float.parseFloat(step.substring(3, step.indexOf(','))), Float.parseFloat(step.substring(step.indexOf(',') + 1)));
        else if (step.equals("spread")) spread();
        else if (step.startsWith("type:")) type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
        else if (step.startsWith("enter:")) enter(step.substring(6));
        else if (step.startsWith("scroll:")) scroll(step.substring(7));
        else if (step.startsWith("swipe:")) swipe(step.substring(6));
        else if (step.startsWith("long:")) longTap(step.substring(5));
        else if (step.startsWith("drag:")) drag(step.substring(5));
        else if (step.startsWith("wait:")) pass((long) (Double.parseDouble(step.substring(5)) * 1000));
        else if (step.equals("photo") || step.startsWith("photo:")) photo(step.length() > 6 ? Integer.parseInt(step.substring(6)) : 0);
        else if (step.startsWith("tap:")) tap(step.substring(4));
        else tap(step);
    }
}
