/*
 * Gives each test its own BackendServer on a free port and tees System.out into a buffer, because
 * the backend prints login codes there; loginCode reads that buffer and login drives the login
 * screen with it. Helpers run the main looper between steps, where replies from network threads
 * are delivered. Static singletons are nulled by reflection in teardown and in restartApp, so the
 * next test or restart builds them again.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.data.GoodsDataManager;

/**
 * What the job tests share: a fresh backend replacement per test (the app pointed at it), waiting
 * for replies, logging in through the login screen, and resetting the app's process-wide singletons
 * after each test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started in startBackend on port 0, so the OS picks a free port; stopped in stopBackend.
     */
    protected BackendServer server;
    /**
     * Everything printed during the test, kept for loginCode. It is not cleared within a test, so
     * older codes stay in it.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream realOut;

    @Before
    public void startBackend() throws Exception {
        realOut = System.out;
        // The tee is installed before the backend starts so its first prints are captured too;
        // autoflush makes each println land at once.
        System.setOut(new PrintStream(new TeeStream(realOut, console), true, "UTF-8"));
        server = BackendServer.start(0, "stubs/backend/operator-data.json");
        // The base URL the app's requests use, carrying this test's port.
        System.setProperty("api.base.url", "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        System.setOut(realOut);
        // Removes location properties that tests may set, so they do not carry over to the next
        // test.
        System.clearProperty("location.city");
        System.clearProperty("location.province");
        clearSingletons();
    }

    /** A new process: the singletons gone, the stored settings kept, the application started again. */
    protected void restartApp() throws Exception {
        // Runs onCreate again on the same application object, so whatever it sets up is rebuilt
        // against the cleared singletons.
        clearSingletons();
        ((brirorio.com.brirorio.application.JDSApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    private void clearSingletons() throws Exception {
        // The queue is stopped before its field is nulled, so its dispatcher threads do not keep
        // working into the next test.
        Object queue = staticField("brirorio.com.brirorio.net.VolleyRequestHelper", "requestQueue");
        if (queue != null) {
            ((com.android.volley.RequestQueue) queue).stop();
        }
        // Each entry is a class name and a static field; a renamed field makes setStaticField
        // throw, which fails teardown.
        String[][] singletons = {
                {"brirorio.com.brirorio.application.AppManager", "instance"},
                {"brirorio.com.brirorio.util.cache.CacheSettings", "instance"},
                {"brirorio.com.brirorio.data.GoodsDataManager", "instance"},
                {"brirorio.com.brirorio.data.UserDataManager", "instance"},
                {"brirorio.com.brirorio.net.VolleyRequestHelper", "requestQueue"},
                {"brirorio.com.brirorio.util2.ToastUtil", "shortToast"},
                {"brirorio.com.brirorio.util2.ToastUtil", "customToast"},
                {"brirorio.com.brirorio.ui.dialog.DialogManager", "dialog"},
                {"brirorio.com.brirorio.util2.MessageNotifier", "INSTANCE"},
                {"brirorio.com.brirorio.sdk.ChatHelper", "instance"},
                {"brirorio.com.brirorio.sdk.ShareHelper", "instance"},
                {"brirorio.com.brirorio.sdk.AlibabaHelper", "mediaService"},
                {"brirorio.com.brirorio.util.storage.ExternalStorage", "sInstance"},
                {"com.umeng.socialize.UMShareAPI", "instance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
        };
        for (String[] s : singletons) {
            setStaticField(s[0], s[1], null);
        }
        // EMClient's field gets a fresh instance rather than null.
        setStaticField("com.hyphenate.chat.EMClient", "instance",
                Class.forName("com.hyphenate.chat.EMClient").getDeclaredConstructor().newInstance());
        // Zero, so the next test's first click is not throttled.
        setStaticField("brirorio.com.brirorio.util2.ClickThrottle", "lastClickTime", 0L);
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, giving the network threads
     * time to answer.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Uses a real-time limit of 15 seconds. Each round advances the looper clock by 20 ms and
        // sleeps 10 ms so background threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each idle, so work posted by a reply has already run.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending replies and posted work run for a while. */
    protected void settle() {
        // 30 rounds with no condition: about 600 ms of looper time and 300 ms of real sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void click(View view) {
        // Resets the throttle so back-to-back clicks within a test all register.
        setStaticField("brirorio.com.brirorio.util2.ClickThrottle", "lastClickTime", 0L);
        // performClick returns false when no click listener ran, so a dead button fails the test
        // here.
        assertTrue("clickable " + view, view.performClick());
        // Runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, custom (ToastUtil) or plain. */
    protected String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Custom toasts keep their text in a view with id custom_toast_text; otherwise the toast's
        // own text is returned.
        if (toast.getView() != null) {
            TextView custom = toast.getView().findViewById(R.id.custom_toast_text);
            if (custom != null) {
                return custom.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list of the latest dialog (a ListDialog's choices). */
    protected ListView dialogList() {
        // Reads the latest shown dialog, so a dialog must have appeared first.
        return findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /** The first view of a type under a view, depth first. */
    protected static <V extends View> V findView(View view, Class<V> type) {
        return type.cast(findView(view, type::isInstance));
    }

    /** The first view under a view, the view included, that passes the test, depth first, or null. */
    protected static View findView(View view, Predicate<View> test) {
        // Pre-order search: the view itself is tested before its children, and the first match
        // ends it.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Builds the activity an intent names and takes it to resumed. */
    protected <T extends Activity> T open(Intent intent) {
        try {
            // Loads the class named by the intent's component, as nextStarted hands it over.
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The code the backend printed for this number in place of a text message. */
    protected String loginCode(String tel) {
        Matcher m = Pattern.compile("login code for " + tel + ": (\\d+)").matcher(console.toString());
        String code = null;
        // The last match wins, so the newest code printed for the number is returned, or null when
        // there is none.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Logs in through the login screen, as a user does; returns the uid the app stored. */
    protected String login(final String tel) {
        // Records the code from before the request, so the wait below accepts only a newly printed
        // one.
        final String used = loginCode(tel);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et1)).setText(tel);
        click(login, R.id.btn_config);
        // Example: if an earlier login left 1234 for this number, the wait ends only once a
        // different code is printed.
        waitFor("a new login code", () -> loginCode(tel) != null && !loginCode(tel).equals(used));
        ((TextView) login.findViewById(R.id.et2)).setText(loginCode(tel));
        click(login, R.id.btn_login);
        // The login screen finishing marks a successful login.
        waitFor("login", login::isFinishing);
        return brirorio.com.brirorio.application.AppManager.getInstance().getUserId();
    }

    /** Sends a request of the app's data managers; the reply ("error ..." on a failure) lands in the array. */
    protected String[] send(java.util.function.Consumer<brirorio.com.brirorio.callback.RequestCallback> request) {
        // A one-element array lets the anonymous callback store the reply; it stays null until a
        // callback runs.
        final String[] reply = new String[1];
        request.accept(new brirorio.com.brirorio.callback.RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                // Replies are taken as String; a failure is stored as "error " followed by its
                // data.
                reply[0] = (String) data;
            }

            @Override
            public void onFailure(String tag, int code, Object data) {
                reply[0] = "error " + data;
            }
        });
        return reply;
    }

    /** Sends a request of the app's data managers (as the logged-in user) and waits for its reply. */
    protected String call(java.util.function.Consumer<brirorio.com.brirorio.callback.RequestCallback> request) {
        final String[] reply = send(request);
        waitFor("reply", () -> reply[0] != null);
        return reply[0];
    }

    /**
     * Points the app at a port where nothing listens, so that its requests and uploads fail;
     * returns the backend's address, to point it back.
     */
    protected String pointAtClosedPort() throws java.io.IOException {
        String backend = System.getProperty("api.base.url");
        // The socket closes on leaving the block, so the port was free a moment ago and nothing
        // listens on it now.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("api.base.url", "http://localhost:" + closed.getLocalPort() + "/");
        }
        // The caller passes this back to System.setProperty to restore the backend.
        return backend;
    }

    /** Collects from now on the URLs of the app's requests as each is answered or fails. */
    protected java.util.List<String> finishedRequests() {
        // A copy-on-write list, so the test can iterate it while the queue's listener keeps
        // appending. The request queue must already exist.
        java.util.List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        ((com.android.volley.RequestQueue) staticField("brirorio.com.brirorio.net.VolleyRequestHelper", "requestQueue"))
                .addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** The first TextView under a view that shows exactly this text, or null. */
    protected static View findText(View root, String text) {
        // Matches only when the view's whole text is exactly equal.
        return findView(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    protected static void touch(View view, int action, float x, float y, long downTime, long time) {
        // A single-pointer event at (x, y) with meta state 0, recycled once dispatched.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drag across a view, in ten steps. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        touch(view, android.view.MotionEvent.ACTION_DOWN, x0, y0, t, t);
        for (int i = 1; i <= 10; i++) {
            // Example: x from 100 to 300 steps through 120, 140 and so on up to 300, 20 ms apart,
            // and the up comes at 220 ms.
            touch(view, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, t, t + 20 * i);
        }
        touch(view, android.view.MotionEvent.ACTION_UP, x1, y1, t, t + 220);
    }

    /** Ends the session on this device as logout does, so that another user can log in. */
    protected void logout() {
        brirorio.com.brirorio.util.cleanup.CacheCleaner.clearAllCaches(context());
    }

    /** When the bookings of the tests are for (seconds). */
    protected static final long BOOKED_AT = 1900000000L;

    /** Books goods as the logged-in user at handover point 1; returns the booking id. */
    protected String book(String goodsId, String sellerId) {
        // Every booking uses BOOKED_AT as its time and "1" as the handover point.
        String reply = call(s -> GoodsDataManager.getInstance().addAppointment(s, goodsId, sellerId, BOOKED_AT, "1"));
        // Reads ga_id from the reply text by pattern; if it is absent, the assertion message shows
        // the whole reply.
        Matcher id = Pattern.compile("\"ga_id\"\\s*:\\s*\"(\\d+)").matcher(reply);
        assertTrue(reply, id.find());
        return id.group(1);
    }

    /**
     * Publishes goods as the logged-in user, in the city in the cache, sent as GoodsPublishActivity
     * sends them (the picture URLs Base64-encoded); returns the new goods id.
     */
    protected String publishGoods(String title, String desc, String price, String gcId, String gnId) {
        // The picture URL points at the test backend's files path, named by the title's hash.
        // Base64 DEFAULT adds line breaks and a trailing newline.
        String pics = android.util.Base64.encodeToString(
                ("http://localhost:" + server.getPort() + "/files/" + title.hashCode() + ".jpg").getBytes(),
                android.util.Base64.DEFAULT);
        // The area code is taken from the city stored in CacheSettings.
        String reply = call(s -> brirorio.com.brirorio.data.UserDataManager.getInstance().addGoods(s, title, desc, pics,
                brirorio.com.brirorio.util.cache.CacheSettings.getInstance(context()).getAreaCode(), price, gnId, gcId, "", null));
        // The optional quote accepts goods_id sent either as a number or as a string.
        Matcher id = Pattern.compile("\"goods_id\"\\s*:\\s*\"?(\\d+)").matcher(reply);
        assertTrue(reply, id.find());
        return id.group(1);
    }

    protected static Object staticField(String className, String name) {
        try {
            Field f = Class.forName(className).getDeclaredField(name);
            // setAccessible allows private fields to be read; the receiver is null because the
            // field is static.
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void setStaticField(String className, String name, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Reflective failures are rethrown unchecked, which fails the test.
            throw new RuntimeException(e);
        }
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Copies every byte to both streams, writing to the real console first.
     */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
