/*
 * Robolectric tests that drive MainActivity as a user would: start it with installed apps and a
 * stored hidden list, then tap, long press, type in the search field and press back. Each test
 * checks the shown labels, the stored preferences, the toasts and the started intents. The static
 * helpers here write the hidden list into default SharedPreferences under "hiddenapps", set search
 * text, find a shown item by its label, open the options sheet by long press and tap a sheet row.
 * HomeScreenRulesTest reuses storeHidden and type. After each interaction the main looper is idled
 * or finishTasks is called before asserting.
 */
package com.obtaza.lightestlauncher;

import static com.obtaza.lightestlauncher.Start.addLauncherActivity;
import static com.obtaza.lightestlauncher.Start.finishTasks;
import static com.obtaza.lightestlauncher.Start.installApps;
import static com.obtaza.lightestlauncher.Start.openHome;
import static com.obtaza.lightestlauncher.Start.packageOf;
import static com.obtaza.lightestlauncher.Start.shownLabels;
import static com.obtaza.lightestlauncher.Start.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtaza.lightestlauncher.core.AppInfoDialog;
import com.obtaza.lightestlauncher.ui.MainActivity;
import com.obtaza.lightestlauncher.utils.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** One test a job, through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The value is a JSON array string, and commit writes it synchronously so it is stored before
     * the activity reads it.
     */
    static void storeHidden(String json) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("hiddenapps", json).commit();
    }

    /**
     * setText fires the field's text watchers; finishTasks follows so that work they queue is run
     * before the caller checks the list.
     */
    static void type(MainActivity home, String text) {
        ((EditText) home.findViewById(R.id.searchET)).setText(text);
        finishTasks();
    }

    /**
     * Only the RecyclerView's attached children are searched, so an app scrolled out of view
     * counts as not shown.
     */
    static View item(MainActivity home, String label) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.appName)).getText().toString().equals(label)) {
                return child;
            }
        }
        throw new AssertionError(label + " is not shown");
    }

    /** Long-presses the app and returns the options sheet's view. */
    static View sheet(MainActivity home, String label) {
        // The long press goes through AppsAdapter to MainActivity.openAppInfo; idling the main
        // looper lets the sheet's fragment transaction run before the fragments are searched.
        item(home, label).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppInfoDialog) {
                // This is the view built in AppInfoDialog.onCreateView.
                return fragment.getView();
            }
        }
        throw new AssertionError("no options sheet");
    }

    /**
     * Idling after the click lets posted work, such as the sheet's dismissal, run.
     */
    static void tap(View sheet, int id) {
        sheet.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsLaunchableAppsSortedWithoutHiddenOnesAndItself() {
        // "Alpha" sorts before "beta" only because the comparison ignores case, and "Secret" is
        // stored as hidden.
        installApps("beta", "Alpha", "gamma", "Secret");
        // An app with two launcher activities is listed once.
        addLauncherActivity(new ComponentName(packageOf("Alpha"), packageOf("Alpha") + ".Second"));
        storeHidden("[\"" + packageOf("Secret") + "\"]");
        MainActivity home = startHome();
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), shownLabels(home));
        // The progress bar shown during loading is gone once the list arrives.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        // A fresh start uses the grid layout manager.
        assertTrue(((RecyclerView) home.findViewById(R.id.recyclerView)).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void tapStartsTheAppsLaunchIntent() {
        installApps("Maps", "Camera");
        MainActivity home = startHome();
        item(home, "Maps").performClick();
        // The started intent is the one from getLaunchIntentForPackage, so it carries ACTION_MAIN
        // and the app's component.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(packageOf("Maps"), started.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    @Test
    public void searchFindsLabelsAndInitialsAndBlankBringsAllBack() {
        installApps("Maps", "Google Play", "Camera");
        MainActivity home = startHome();
        // Upper-case "MA" still matches "Maps".
        type(home, "MA");
        assertEquals(Collections.singletonList("Maps"), shownLabels(home));
        // "gp" matches the initials of "Google Play".
        type(home, "gp");
        assertEquals(Collections.singletonList("Google Play"), shownLabels(home));
        // Text made only of blanks counts as empty and restores the full sorted list.
        type(home, "  ");
        assertEquals(Arrays.asList("Camera", "Google Play", "Maps"), shownLabels(home));
    }

    @Test
    public void toggleSwitchesToListStoresItAndNextStartIsAList() {
        installApps("Maps");
        MainActivity home = openHome();
        // A tap while the apps still load leaves the mode as it is.
        home.findViewById(R.id.toggleImageView).performClick();
        finishTasks();
        // The second tap, made after the load, switches to the list layout and stores "list" under
        // "view".
        home.findViewById(R.id.toggleImageView).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("list", LauncherPrefs.getViewMode(home, "view"));
        // A new activity reads the stored mode and starts in the list layout.
        RecyclerView next = startHome().findViewById(R.id.recyclerView);
        assertFalse(next.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void longPressShowsTheSheetWithLabelPackageAndHide() {
        installApps("Maps");
        View sheet = sheet(startHome(), "Maps");
        // The sheet header shows the label and the package, and a visible app offers "Hide App".
        assertEquals("Maps", text(sheet, R.id.targetappName));
        assertEquals(packageOf("Maps"), text(sheet, R.id.targetpackageName));
        assertEquals("Hide App", text(sheet, R.id.appName1));
    }

    @Test
    public void hideStoresThePackageAndDropsTheApp() {
        installApps("Maps", "Camera");
        MainActivity home = startHome();
        // This runs AppInfoDialog's hide handler: dismiss, save, toast, then MainActivity.hideApp.
        tap(sheet(home, "Maps"), R.id.hideLayout);
        assertEquals(Collections.singletonList(packageOf("Maps")), LauncherPrefs.getHiddenApps(home));
        assertEquals("App successfully hidden", ShadowToast.getTextOfLatestToast());
        // The app leaves the current list at once, and a new start still leaves it out because the
        // package is stored.
        assertEquals(Collections.singletonList("Camera"), shownLabels(home));
        assertEquals(Collections.singletonList("Camera"), shownLabels(startHome()));
    }

    @Test
    public void typingHiddenShowsHiddenAppsAndBackShowsVisibleOnes() {
        installApps("Maps", "Secret");
        storeHidden("[\"" + packageOf("Secret") + "\"]");
        MainActivity home = startHome();
        // Mixed-case "HiDDen" still switches to the hidden list.
        type(home, "HiDDen");
        assertEquals(Collections.singletonList("Secret"), shownLabels(home));
        // Going back from the hidden list shows the visible apps again and clears the search text.
        home.onBackPressed();
        finishTasks();
        assertEquals(Collections.singletonList("Maps"), shownLabels(home));
        assertEquals("", text(home.getWindow().getDecorView(), R.id.searchET));
        // However often the lists were switched, the word starts one load.
        ((EditText) home.findViewById(R.id.searchET)).setText("hidden");
        assertEquals(1, Start.background.runAll());
    }

    @Test
    public void unhideEmptiesTheStoredListAndBringsTheAppBack() {
        installApps("Maps", "Secret");
        storeHidden("[\"" + packageOf("Secret") + "\"]");
        MainActivity home = startHome();
        type(home, "hidden");
        View sheet = sheet(home, "Secret");
        // Opened from the hidden list, the sheet offers "Unhide App".
        assertEquals("Unhide App", text(sheet, R.id.appName1));
        tap(sheet, R.id.hideLayout);
        assertTrue(LauncherPrefs.getHiddenApps(home).isEmpty());
        assertEquals("App successfully unhidden", ShadowToast.getTextOfLatestToast());
        // The hidden list stays on screen with no entries left; back then reloads the visible list
        // with Secret included.
        assertTrue(shownLabels(home).isEmpty());
        home.onBackPressed();
        finishTasks();
        assertEquals(Arrays.asList("Maps", "Secret"), shownLabels(home));
    }

    @Test
    public void uninstallAsksToDeleteAndDropsTheAppOnceGone() {
        installApps("Maps", "Camera");
        MainActivity home = startHome();
        tap(sheet(home, "Maps"), R.id.uninstallLayout);
        // The DELETE request goes through the activity with request code 22, as AppInfoDialog
        // starts it.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
        assertEquals("package:" + packageOf("Maps"), request.intent.getDataString());
        assertEquals(22, request.requestCode);
        // The package is removed before the result is delivered, so the list shown after the
        // result no longer includes it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(packageOf("Maps"));
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Camera"), shownLabels(home));
    }

    @Test
    public void appInfoOpensTheSystemDetailsScreen() {
        installApps("Maps");
        MainActivity home = startHome();
        tap(sheet(home, "Maps"), R.id.appInfoLayout);
        Intent started = shadowOf(home).getNextStartedActivity();
        // The details screen is started without a result request, so getNextStartedActivity finds
        // it.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + packageOf("Maps"), started.getDataString());
    }
}
