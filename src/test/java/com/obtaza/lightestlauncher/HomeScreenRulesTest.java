/*
 * Robolectric tests for the rules behind the home screen: the search word and initials matching,
 * grid label cutting versus whole labels in the list, leaving uninstalled packages out of the
 * hidden list, and dropping load results whose activity and progress bar are gone. Each test
 * installs apps and may store a hidden list before starting MainActivity, then compares the labels
 * shown in the RecyclerView.
 */
package com.obtaza.lightestlauncher;

import static com.obtaza.lightestlauncher.HomeScreenTest.storeHidden;
import static com.obtaza.lightestlauncher.HomeScreenTest.type;
import static com.obtaza.lightestlauncher.Start.finishTasks;
import static com.obtaza.lightestlauncher.Start.installApps;
import static com.obtaza.lightestlauncher.Start.packageOf;
import static com.obtaza.lightestlauncher.Start.shownLabels;
import static com.obtaza.lightestlauncher.Start.startHome;
import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.obtaza.lightestlauncher.core.LoadAppsTask;
import com.obtaza.lightestlauncher.core.LoadHiddenAppsTask;
import com.obtaza.lightestlauncher.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The rules that the jobs rest on: search, label cutting, the hidden list and the loads. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenRulesTest {

    @Test
    public void searchRules() {
        // The double space in the second label matters for the initials check below.
        installApps("Hidden Gem", "Google  Play Store", "Secret");
        storeHidden("[\"" + packageOf("Secret") + "\"]");
        MainActivity home = startHome();
        // Only exactly "hidden" opens the hidden list; with a trailing space it is search text.
        type(home, "hidden ");
        assertEquals(Collections.singletonList("Hidden Gem"), shownLabels(home));
        // The initials skip the blanks that a double space leaves.
        type(home, "gps");
        // The 18-character label is cut to its first 13 characters, "Google  Play " with its
        // trailing space, plus "..".
        assertEquals(Collections.singletonList("Google  Play .."), shownLabels(home));
    }

    @Test
    public void gridCutsLabelsOverThirteenCharactersAndListShowsThemWhole() {
        installApps("Thirteen Char", "Fourteen Chars");
        MainActivity home = startHome();
        // Grid is the starting layout: the 14-character label is cut, the 13-character one is not,
        // and the order is by label.
        assertEquals(Arrays.asList("Fourteen Char..", "Thirteen Char"), shownLabels(home));
        // After the toggle the list layout shows both labels whole.
        home.findViewById(R.id.toggleImageView).performClick();
        assertEquals(Arrays.asList("Fourteen Chars", "Thirteen Char"), shownLabels(home));
    }

    @Test
    public void hiddenListLeavesOutPackagesNoLongerInstalled() {
        installApps("Secret");
        // The first stored package was never installed, so its lookup fails and only Secret is
        // built.
        storeHidden("[\"" + packageOf("Gone") + "\", \"" + packageOf("Secret") + "\"]");
        MainActivity home = startHome();
        type(home, "hidden");
        assertEquals(Collections.singletonList("Secret"), shownLabels(home));
    }

    @Test
    public void loadsWhoseScreenIsCollectedShowNothing() throws Exception {
        installApps("Maps");
        MainActivity home = startHome();
        ProgressBar progressBar = home.findViewById(R.id.progressBar);
        // Both load tasks run with their weak references cleared before their results are
        // delivered, so the shown list must stay the one from startHome.
        for (AsyncTask<Void, Void, ?> task : Arrays.asList(new LoadAppsTask(home.getPackageManager(), home, progressBar),
                new LoadHiddenAppsTask(home.getPackageManager(), home, progressBar))) {
            task.execute();
            // As when the activity and its progress bar are collected while the task runs.
            for (String name : new String[] {"contextRef", "progressBarRef"}) {
                // getClass gives the concrete task type, which declares these private fields;
                // setAccessible lets reflection read them.
                Field field = task.getClass().getDeclaredField(name);
                field.setAccessible(true);
                ((WeakReference<?>) field.get(task)).clear();
            }
            finishTasks();
        }
        assertEquals(Collections.singletonList("Maps"), shownLabels(home));
    }
}
