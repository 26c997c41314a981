/*
 * Each framework accessor must hand back the one application object that Robolectric built from
 * the manifest, and the package manager must resolve exactly one launcher activity. With the
 * framework's preferences cleared, the launcher is driven to RESUMED, and describe writes out its
 * content views and the agreement dialog's message and buttons. Clicking the dialog's positive
 * button, with the main looper then run, must turn the agreement flag from false to true.
 */
package cn.telleto.android.digitize.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.base.AppBaseApplication;
import com.welderex.framework.base.AppDispatcherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import welderex.hub.FrameworkPrefDelegate;

/**
 * Starts the app as Android would: the manifest's application, then the launcher activity. Prints
 * the launcher screen's view tree and the terms' agreement that a new user is asked for (README's
 * start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsLauncherScreen() throws Exception {
        // The cast fails at once if the manifest names an application class other than
        // DigitizeApplication.
        DigitizeApplication app = (DigitizeApplication) RuntimeEnvironment.getApplication();
        // Every accessor below must return the same object, because a second instance would split
        // whatever state is held on the application.
        assertSame(app, DigitizeApplication.getInstance());
        assertSame(app, AppBaseApplication.Companion.getInstance());
        assertSame(app, AppBaseApplication.Companion.instance());
        assertSame(app, AppBaseApplication.Companion.getApplication());
        assertSame(app, AppBaseApplication.Companion.getApp());
        assertSame(app, AppBaseApplication.Companion.getContext());
        assertSame(app, AppBaseApplication.appContext);

        // setPackage restricts the query to this app's own activities, so launchers of other
        // installed packages cannot add to the count.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is required, because with two the activity to build would be
        // ambiguous.
        assertEquals(1, launchers.size());
        // asSubclass throws ClassCastException if the resolved name is not an Activity, so the
        // cast below can rely on it.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        assertEquals(AppDispatcherActivity.class, launcher);

        // A new user: this process keeps the framework's preferences of earlier tests, an agreement too.
        FrameworkPrefDelegate.Companion.getPreferences().edit().clear().commit();
        // setup() runs create, start, post-create, resume and visible in order, which is what lets
        // the RESUMED check pass.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher).setup();
        AppDispatcherActivity activity = (AppDispatcherActivity) controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // android.R.id.content is the frame that holds the activity's own layout, so the dump
        // leaves out the window decor.
        View content = activity.findViewById(android.R.id.content);
        StringBuilder screen = new StringBuilder();
        describe(content, "", screen);
        // getLatestDialog returns the last dialog shown, so the agreement must be the newest one;
        // a null here fails on the next call.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder dialog = new StringBuilder();
        describe(agreement.findViewById(android.R.id.message), "  ", dialog);
        describe(agreement.getButton(DialogInterface.BUTTON_POSITIVE), "  ", dialog);
        describe(agreement.getButton(DialogInterface.BUTTON_NEGATIVE), "  ", dialog);
        System.out.println("Launcher screen of " + app.getPackageName() + ":\n" + screen + "Agreement dialog over it:\n" + dialog);
        // The quotes match how describe writes a TextView's text, so this passes only for a
        // TextView whose text includes Digitize.
        assertTrue(screen.toString().contains("\"Digitize\""));

        // It is false because the preferences were cleared before the launch.
        assertFalse(WelderexAppEnvApi.Companion.isAgreeWelderexProtocol());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click handler may post its work, so the main looper is run before the flag is read.
        ShadowLooper.idleMainLooper();
        assertTrue(WelderexAppEnvApi.Companion.isAgreeWelderexProtocol());
    }

    /**
     * Pre-order walk: one line per view with its simple class name, plus the quoted text for any
     * TextView (buttons included). Each level of children is indented two more spaces, so a
     * FrameLayout holding a TextView "Hi" at indent "" yields the lines FrameLayout and then,
     * indented two spaces, TextView "Hi".
     */
    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
