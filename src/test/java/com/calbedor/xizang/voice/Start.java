package com.calbedor.xizang.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calbedor.stubs.server.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start command: mvn test -Dtest=Start [-Dactivity=<class> -Dextras=key=value,...]
 * [-Dtap=<text>,...]. Launches the manifest's launcher (or the given activity) against the content
 * server and plays Android's part (builds started activities, starts services, binds bound ones)
 * until the screen settles, taps the views showing the given texts in turn (letting the screen
 * settle after each), then prints the screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * The app's own services as Android runs them while real binding is on: one instance per
     * service, made by its first start or bind, gets every later start (handed on by Start) and
     * bind, and is destroyed once its starts have stopped and no bind is left. Robolectric lists
     * binds among started services, so this also notes the intents the app handed to startService.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class AppServices extends ShadowContextImpl {
        static final Set<Intent> asked = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
        /** Each running instance by class name, and the latest start id it was given. */
        static final Map<String, ServiceController<? extends Service>> instances = new HashMap<>();
        static final Map<String, Integer> startIds = new HashMap<>();
        /** Services started and not stopped since. */
        static final Set<String> started = new HashSet<>();
        /** Each bound connection's intent, and the binder each intent got. */
        static final Map<ServiceConnection, Intent> connections = new HashMap<>();
        static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();

        /** The application these records belong to; Robolectric makes a new one for each test. */
        private static Application owner;

        /**
         * Drops what an earlier test left (Robolectric calls no Resetter of a shadow set in
         * robolectric.properties, so the records would outlive their test).
         */
        static void forgetEarlierTests() {
            if (owner == RuntimeEnvironment.getApplication()) {
                return;
            }
            owner = RuntimeEnvironment.getApplication();
            asked.clear();
            instances.clear();
            startIds.clear();
            started.clear();
            connections.clear();
            binders.clear();
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            forgetEarlierTests();
            asked.add(service);
            return super.startService(service);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            forgetEarlierTests();
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (!Boolean.getBoolean("robolectric.bindRealServices") || info == null
                    || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                return super.bindService(service, connection, flags);
            }
            Intent bind = new Intent(service).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            connections.put(connection, bind);
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent.FilterComparison key = new Intent.FilterComparison(bind);
                if (connections.get(connection) != bind) {
                    return; // unbound meanwhile
                }
                if (!binders.containsKey(key)) {
                    binders.put(key, instance(bind).get().onBind(bind));
                }
                connection.onServiceConnected(bind.getComponent(), binders.get(key));
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            Intent bind = connections.remove(connection);
            if (bind == null) {
                super.unbindService(connection);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> release(bind.getComponent().getClassName()));
            }
        }

        /** The running instance of the intent's service, created if there is none. */
        @SuppressWarnings("unchecked")
        static ServiceController<? extends Service> instance(Intent intent) {
            String name = intent.getComponent().getClassName();
            if (!instances.containsKey(name)) {
                System.out.println("SERVICE " + name);
                try {
                    instances.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                instances.get(name).create(); // creating lets the main looper run, so the instance is known first
            }
            return instances.get(name);
        }

        /**
         * After a stop or an unbind: a service that no bind is left on is unbound, and destroyed
         * unless it is still started.
         */
        static void release(String name) {
            for (Intent bind : connections.values()) {
                if (bind.getComponent().getClassName().equals(name)) {
                    return;
                }
            }
            for (Iterator<Intent.FilterComparison> it = binders.keySet().iterator(); it.hasNext(); ) {
                Intent bind = it.next().getIntent();
                if (bind.getComponent().getClassName().equals(name)) {
                    instances.get(name).get().onUnbind(bind);
                    it.remove();
                }
            }
            if (!started.contains(name) && instances.containsKey(name)) {
                System.out.println("SERVICE STOPPED " + name);
                startIds.remove(name);
                instances.remove(name).destroy();
            }
        }
    }

    /** Bound services get their real binder (set before the application binds its own). */
    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void bindShadowServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Activities shown, top first. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int requestsSeen;

    public Start() {
        AppServices.forgetEarlierTests();
    }

    @Test
    public void start() throws Exception {
        ContentServer.start();
        // Robolectric's MediaPlayer plays any stream: a minute long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        open(intent);
        run(90000);
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                tap(text);
                run(90000);
            }
        }
        Activity top = top();
        System.out.println("SCREEN " + top.getClass().getName() + " (player bound: " + (VtibetApplication.app().getMediaHandleAidl() != null) + ")");
        for (String text : texts(top.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("DIALOG " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(new File(System.getProperty("server.keystore", "target/x")).getParentFile(), "start.png");
        shot(top, png);
        System.out.println("SHOT " + png.getAbsolutePath());
    }

    /**
     * Taps the first view on the top screen showing this text (clicks its nearest ancestor that
     * takes clicks, else touches the text), scrolling the screen's lists to find it.
     */
    public void tap(String text) throws InterruptedException {
        View target = find(top().getWindow().getDecorView(), text);
        List<AbsListView> lists = views(top().getWindow().getDecorView(), AbsListView.class, new ArrayList<AbsListView>());
        for (int i = 0; target == null && i < lists.size(); i++) {
            for (int row = 0; target == null && row < lists.get(i).getCount(); row++) {
                lists.get(i).setSelection(row);
                run(1000, 250);
                target = find(top().getWindow().getDecorView(), text);
            }
        }
        View shown = target;
        while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target == null) {
            throw new IllegalStateException("nothing to tap shows \"" + text + "\"");
        }
        System.out.println("TAP " + text);
        if (target.hasOnClickListeners()) {
            target.performClick();
            return;
        }
        // Nothing above it takes clicks: a touch on the text, for views that answer touches (the older TV detail's buttons).
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + shown.getWidth() / 2, at[1] + shown.getHeight() / 2, 0));
        }
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /** The activity on top. */
    public Activity top() {
        return stack.peek().get();
    }

    /**
     * Lets the app run until nothing new happens for 8 s of app time (at most maxMillis): the
     * main looper's clock goes forward in steps, no faster than real time, so that HTTP answers
     * and the app's own threads (its sleeps and polls) keep pace with it.
     */
    public void run(long maxMillis) throws InterruptedException {
        run(maxMillis, 8000);
    }

    /** Runs for at most maxMillis of app time, or until nothing new happened for quietMillis. */
    public void run(long maxMillis, long quietMillis) throws InterruptedException {
        String last = "";
        long quietSince = 0;
        for (long t = 0; t < maxMillis && t - quietSince < quietMillis; t += 250) {
            long began = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The clock stands still until the server has seen no new request for 500 ms.
            int requests;
            do {
                requests = ContentServer.requests().size();
                Thread.sleep(requests == requestsSeen ? 30 : 500);
                shadowOf(Looper.getMainLooper()).idle();
                requestsSeen = requests;
            } while (ContentServer.requests().size() != requests);
            playAndroid();
            Thread.sleep(Math.max(0, began + 250 - System.currentTimeMillis()));
            String now = stack.size() + " " + top().getClass().getName() + " " + ContentServer.requests().size();
            if (!now.equals(last)) {
                last = now;
                quietSince = t;
            }
        }
    }

    /** Builds started activities, starts started services, retires finished activities. */
    public void playAndroid() {
        Deque<Intent> started = new ArrayDeque<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.push(next); // Robolectric hands them out last first
        }
        for (Intent intent : started) {
            open(intent);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            stop(resolve(next).getComponent().getClassName());
        }
        for (String name : new ArrayList<>(AppServices.started)) {
            ShadowService service = shadowOf(AppServices.instances.get(name).get());
            int asked = Math.max(service.getStopSelfId(), service.getStopSelfResultId());
            if (service.isStoppedBySelf() && (asked <= 0 || asked == AppServices.startIds.get(name))) {
                stop(name); // stopSelf(id) stops only with the latest start id
            }
        }
        boolean topFinished = top().isFinishing();
        ActivityController<? extends Activity> shown = stack.peek();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext() && stack.size() > 1; ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                it.remove();
                (c == shown ? c.pause().stop() : c).destroy();
            }
        }
        if (topFinished && !top().isFinishing()) {
            stack.peek().restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    public void open(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            System.out.println("CHOOSER " + intent.getParcelableExtra(Intent.EXTRA_INTENT));
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                System.out.println("OUTSIDE " + intent); // another app's screen
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null && !below.get().isFinishing()) {
                below.pause();
            }
            System.out.println("OPEN " + cls.getName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Action-only intents name their service through the manifest. */
    private Intent resolve(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return intent;
    }

    /** Hands a start to the service's running instance (made if there is none). */
    private void startService(Intent intent) {
        if (!AppServices.asked.remove(intent)) {
            return;
        }
        String name = resolve(intent).getComponent().getClassName();
        ServiceController<? extends Service> service = AppServices.instance(intent);
        AppServices.started.add(name);
        AppServices.startIds.merge(name, 1, Integer::sum);
        service.withIntent(intent).startCommand(0, AppServices.startIds.get(name));
    }

    private void stop(String name) {
        if (AppServices.started.remove(name)) {
            AppServices.release(name);
        }
    }

    public static List<String> texts(View v, List<String> out) {
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static void shot(Activity activity, File png) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
