/*
 * Builds the list of apps the home screen shows. onPreExecute sets the wallpaper background and
 * shows the progress bar on the main thread. doInBackground then queries launcher activities and
 * turns each visible package into an AppInfo. onPostExecute passes the sorted list to
 * MainActivity.showApps and hides the bar. The activity and progress bar are held weakly: a
 * missing activity yields an empty list, and a missing activity or bar drops the result without
 * touching the UI. The hidden list is read once per run, so a package hidden after that read still
 * appears in this run's result.
 */
package com.obtaza.lightestlauncher.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.obtaza.lightestlauncher.model.AppInfo;
import com.obtaza.lightestlauncher.ui.MainActivity;
import com.obtaza.lightestlauncher.utils.LauncherPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads launchable apps in the background, sorts them by label and hands them to MainActivity on
 * the main thread.
 */
public class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {
    /**
     * Weak references keep this task from holding the activity and progress bar; when either is
     * collected before the list arrives, the list is dropped.
     */
    private WeakReference<Context> contextRef;
    /**
     * Held strongly and used on the worker thread for the query, the package lookups and the label
     * and icon loading.
     */
    private PackageManager packageManager;
    private WeakReference<ProgressBar> progressBarRef;

    /**
     * context must be a MainActivity: onPreExecute and showApps cast it, and loadVisibleApps casts
     * it to Activity.
     */
    public LoadAppsTask(PackageManager packageManager, Context context, ProgressBar pd) {
        this.packageManager = packageManager;
        this.contextRef = new WeakReference<>(context);
        this.progressBarRef = new WeakReference<>(pd);
    }

    // Launchable apps, without the hidden ones and without this launcher itself
    protected ArrayList<AppInfo> loadVisibleApps(Void... params) {
        ArrayList<AppInfo> appNamesList = new ArrayList<>();
        Context context = contextRef.get();
        // Without the activity there is no hidden list or own package name to filter by, so an
        // empty list is returned; showApps then drops it as well.
        if (context == null)
            return appNamesList;
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that show up in a launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each ResolveInfo is one launcher activity, so the same package can appear several times
        // in this list.
        List<ResolveInfo> mApplications = this.packageManager.queryIntentActivities(intent, 0);
        // The context must be an Activity for this cast; the hidden list is read once per load.
        List<String> hiddenPackages = LauncherPrefs.getHiddenApps((Activity) context);
        // An app with several launcher activities is listed once.
        Set<String> listedPackages = new HashSet<>();
        // The loop order does not matter, because the list is sorted afterwards.
        for (int i = 0; i < mApplications.size(); i++) {
            try {
                // A package removed between the query and this lookup throws NameNotFoundException
                // and is skipped.
                PackageInfo packInfo = this.packageManager.getPackageInfo(mApplications.get(i).activityInfo.packageName, PackageManager.GET_META_DATA);
                // contains scans the hidden list, so each resolved activity costs one pass over
                // it.
                if (!hiddenPackages.contains(packInfo.packageName)) {
                    // Leaves out this launcher's own package.
                    if (!packInfo.packageName.equals(context.getPackageName()) && listedPackages.add(packInfo.packageName)) {
                        // Reached only for the first launcher activity of each non-hidden package:
                        // the own-package test short-circuits first, so listedPackages.add runs
                        // only for other packages and returns false on repeats.
                        AppInfo appInfo = new AppInfo();
                        // Label and icon are the application's, not those of the resolved
                        // activity.
                        appInfo.label = packInfo.applicationInfo.loadLabel(this.packageManager).toString();
                        appInfo.packageName = packInfo.packageName;
                        appInfo.versionName = packInfo.versionName;
                        appInfo.versionCode = packInfo.versionCode;
                        appInfo.icon = packInfo.applicationInfo.loadIcon(this.packageManager);
                        appNamesList.add(appInfo);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The package only leaves a stack trace, and the loop goes on with the next
                // activity.
                e.printStackTrace();
            }

        }
        // Case-insensitive order by label, so "apple" sorts before "Zoom"; toLowerCase uses the
        // default locale.
        Collections.sort(appNamesList, new Comparator<AppInfo>() {
            // Equal labels compare as 0; Collections.sort is stable, so such entries keep their
            // query order.
            public int compareByLabel(AppInfo lhs, AppInfo rhs) {
                return lhs.label.toLowerCase().compareTo(rhs.label.toLowerCase());
            }

            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                return compareByLabel(o1, o2);
            }
        });
        return appNamesList;
    }


    protected void showApps(ArrayList<AppInfo> s) {
        // The base onPostExecute runs before the list reaches MainActivity.
        super.onPostExecute(s);
        MainActivity activity = (MainActivity) contextRef.get();
        ProgressBar progressBar = progressBarRef.get();
        // If either reference was cleared, neither the list nor the bar is touched.
        if (activity == null || progressBar == null)
            return;
        activity.showApps(s);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<AppInfo> doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread.
        return loadVisibleApps(params);
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfo> s) {
        showApps(s);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the progress bar is visible during
        // loading.
        super.onPreExecute();
        ((MainActivity) contextRef.get()).setWallpaperBackground();
        // Unlike showApps, this does not check the weak references, so the activity and bar must
        // still exist when execute is called.
        progressBarRef.get().setVisibility(View.VISIBLE);
    }
}
