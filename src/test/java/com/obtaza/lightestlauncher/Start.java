/*
 * Runs the launcher's home screen under Robolectric and prints the labels its list shows.
 * installApps registers fake apps with MAIN/LAUNCHER activities. openHome starts MainActivity with
 * AsyncTask work held on a paused executor, kept in the static background field. finishTasks
 * drains that executor and then the main looper, and shownLabels reads the bound rows. openHome
 * must run before finishTasks.
 */
package com.obtaza.lightestlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obtaza.lightestlauncher.ui.MainActivity;
import com.obtaza.lightestlauncher.utils.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric hosts the home screen. Registers one launchable app per label given in
 * -Dapps (comma-separated), starts MainActivity, lets LoadAppsTask finish and prints what the
 * list shows. Run with: mvn -B -q test -Dtest=Start -Dapps="Maps,Google Play Store,camera"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static PausedExecutorService background;

    @Test
    public void start() {
        // With -Dapps unset, the split yields one empty string, which installApps skips; "Maps,
        // camera" gives "Maps" and " camera", and the leading space stays in the second label.
        installApps(System.getProperty("apps", "").split(","));
        MainActivity home = startHome();
        System.out.println("view mode: " + LauncherPrefs.getViewMode(home, "view"));
        for (String label : shownLabels(home)) {
            System.out.println(label);
        }
    }

    /** Package name that installApps gives a label, such as "app.googleplaystore". */
    static String packageOf(String label) {
        // Lower-cases the label, then drops every character outside a-z and 0-9, so "Google Play
        // Store" becomes "googleplaystore". Labels that differ only in case or punctuation get the
        // same package name.
        return "app." + label.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** Registers each label as an installed app with a MAIN/LAUNCHER activity. */
    static void installApps(String... labels) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String label : labels) {
            // The trim only decides whether to skip; the label itself is stored untrimmed.
            if (label.trim().isEmpty()) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = packageOf(label);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // With a non-localized label set, loadLabel returns this text without looking up any
            // resources.
            info.applicationInfo.nonLocalizedLabel = label;
            packages.installPackage(info);
            addLauncherActivity(new ComponentName(info.packageName, info.packageName + ".Main"));
        }
    }

    /** Gives an installed app a MAIN/LAUNCHER activity. */
    static void addLauncherActivity(ComponentName activity) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** Starts the home screen and runs its LoadAppsTask to the end. */
    static MainActivity startHome() {
        MainActivity home = openHome();
        finishTasks();
        return home;
    }

    /** Starts the home screen; its LoadAppsTask waits for finishTasks. */
    static MainActivity openHome() {
        background = new PausedExecutorService();
        // Every AsyncTask executed after this waits in this executor until runAll, so the load
        // task cannot finish during setup.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the queued background tasks and what they post back to the main thread. */
    static void finishTasks() {
        // Background work must run first: its results reach the main thread as posted messages,
        // which the looper idle then runs. Calling this before openHome fails, because background
        // is still null.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the items that the RecyclerView shows, in order. */
    static List<String> shownLabels(MainActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        List<String> labels = new ArrayList<>();
        // getChildCount counts only attached rows, so items scrolled beyond the visible area are
        // not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return labels;
    }
}
