package com.ralroto.door;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.aip.face.camera.CameraControl;
import com.baidu.aip.face.door.gfpay.GfMainActivity;
import com.baidu.aip.face.door.gfpay.GfVars;
import cn.sharesdk.wechat.friends.Wechat;
import com.baidu.aip.face.door.gfpay.XieyiMainActivity;
import com.ralroto.stubs.servers.ServersRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app under Robolectric with the replacement servers running, and
 * what a user does with it (start screens, tap texts, hold a face to the camera).
 */
@RunWith(ServersRunner.class)
public abstract class AppTest {
    private static int testsInSandbox;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * The app's singletons outlive a test within its class, but the clock starts again: each test
     * begins later than the one before, so their pauses and timers (GfReTry, ClickUtils) are over.
     */
    @Before
    public void laterThanEarlierTests() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++testsInSandbox));
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app(), activityClass));
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Starts the app as a user does: the launcher's agreement dialog, 同意, then the main screen. */
    public GfMainActivity start() throws Exception {
        XieyiMainActivity xieyi = launch(XieyiMainActivity.class);
        tap(dialog(), "同意");
        return launchNext(xieyi);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Forgets any member login: phone, WeChat, audit code. */
    public static void logout() {
        for (String key : new String[]{"PHONE", "COUNTRYCODE", "WXUNIONID", "WXNICK", "AUDITCODE"}) {
            GfVars.ins().remove(key);
        }
        Wechat.clearClientAccount();
    }

    /** The intent of the screen that the activity asked to open, whose extras tell which page. */
    public static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** The in-app page an intent opens: its fragment, or "title url" of a web page. */
    public static String page(Intent intent) {
        String url = intent.getStringExtra("EXTRA_URL");
        return url == null ? intent.getStringExtra("EXTRA_FRAGMENT") : intent.getStringExtra("EXTRA_TITLE") + " " + url;
    }

    /** Starts the activity that the given one asked to start. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launchNext(Activity from) throws ClassNotFoundException {
        Intent intent = next(from);
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not launched by the test: " + activity);
    }

    @After
    public void closeScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        ShadowCamera.clearCameraInfo();
    }

    /** Runs the main looper until the condition holds: work on other threads (HTTP, MQTT) takes a while. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text the view shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the text in the dialog, as a user does. */
    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no '" + text + "' in:\n" + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog's (first) text field. */
    public static EditText editText(Dialog dialog) {
        return editText(dialog.getWindow().getDecorView());
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's cameras (0 back, 1 front), with the camera permission granted. */
    public void cameras() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    public static void showCamera(byte[] frame) {
        Camera camera = CameraControl.getOpenedCamera();
        assertNotNull("camera not open", camera);
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
    }

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    /**
     * An NV21 camera frame: a grey background, and for face >= 0 a face-sized ellipse whose
     * look depends on face (so two values are two people); coloured (skin tones) or grey, as a
     * black-and-white print would be.
     */
    public static byte[] frame(int face, boolean coloured) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double dx = (x - 320) / 130.0;
                double dy = (y - 240) / 150.0;
                boolean inFace = face >= 0 && dx * dx + dy * dy <= 1;
                int luma = 128;
                if (inFace) {
                    // a lighter face with darker bands whose place and width make the person
                    luma = ((y + x * face / 4) / (12 + 6 * face)) % 2 == 0 ? 225 : 175;
                }
                nv21[y * WIDTH + x] = (byte) luma;
                if (x % 2 == 0 && y % 2 == 0) {
                    int uv = WIDTH * HEIGHT + (y / 2) * WIDTH + x;
                    nv21[uv] = (byte) (inFace && coloured ? 165 : 128);
                    nv21[uv + 1] = (byte) (inFace && coloured ? 105 : 128);
                }
            }
        }
        return nv21;
    }
}
