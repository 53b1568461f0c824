package com.ralroto.door;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.ralroto.stubs.servers.ServersRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, under Robolectric with the replacement servers of stubs/
 * running: the Application of the manifest, then its launcher activity. Prints what the screen
 * shows. Not a test (it checks nothing); run it with `mvn -B -ntp -Pstart test`.
 */
@RunWith(ServersRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("== " + app.getClass().getSimpleName() + " started, launching " + launcher.getSimpleName());
        Robolectric.buildActivity(launcher, launch).setup();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            System.out.println("== the screen shows no dialog");
            return;
        }
        ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
        System.out.println("== dialog: " + shadow.getTitle());
        System.out.println(shadow.getMessage());
        StringBuilder buttons = new StringBuilder("== buttons:");
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().length() > 0) {
                buttons.append(" [").append(button.getText()).append(']');
            }
        }
        System.out.println(buttons);
    }
}
