/*
 * Loads the hidden apps the same way the visible list is loaded. onPreExecute sets the wallpaper
 * and shows the progress bar. doInBackground looks up each package stored in LauncherPrefs and
 * builds an AppInfo for those still installed. onPostExecute hands the label-sorted list to
 * MainActivity.showHiddenApps and hides the bar. No launcher query is made, so a stored package is
 * listed whether or not it has a launcher activity, and the own package is not filtered out. The
 * activity and bar are held weakly, and if either is collected the result is dropped.
 */
package com.obtaza.lightestlauncher.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import java.util.List;

/**
 * Builds an AppInfo for each stored hidden package, sorted by label, for MainActivity's hidden
 * list.
 */
public class LoadHiddenAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {
    /**
     * Weak, so a pending load does not keep the activity alive.
     */
    private WeakReference<Context> contextRef;
    private PackageManager packageManager;
    private WeakReference<ProgressBar> progressBarRef;

    /**
     * context must be a MainActivity; onPreExecute and showHiddenApps cast it.
     */
    public LoadHiddenAppsTask(PackageManager packageManager, Context context, ProgressBar pd) {
        this.packageManager = packageManager;
        this.contextRef = new WeakReference<>(context);
        this.progressBarRef = new WeakReference<>(pd);
    }

    /**
     * An empty hidden list yields an empty result.
     */
    protected ArrayList<AppInfo> loadHiddenApps(Void... params) {
        ArrayList<AppInfo> appNamesList = new ArrayList<>();
        // The activity may be collected while this runs; nothing is loaded then.
        Context context = contextRef.get();
        if (context == null)
            return appNamesList;
        // Read once per run; no set is kept here, so a package stored twice is built twice.
        List<String> hiddenPackages = LauncherPrefs.getHiddenApps((Activity) context);
        for (int i = 0; i < hiddenPackages.size(); i++) {
            String pkg = hiddenPackages.get(i);
            try {
                // A stored package that is no longer installed throws NameNotFoundException and is
                // left out; the stored list itself is not changed here.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                AppInfo appInfo = new AppInfo();
                // The lookup above uses the context's PackageManager, while label and icon come
                // from the one passed in.
                appInfo.label = packageInfo.applicationInfo.loadLabel(this.packageManager).toString();
                appInfo.packageName = packageInfo.packageName;
                appInfo.versionName = packageInfo.versionName;
                appInfo.versionCode = packageInfo.versionCode;
                appInfo.icon = packageInfo.applicationInfo.loadIcon(this.packageManager);
                appNamesList.add(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // Only a stack trace is printed, and the loop continues with the next stored
                // package.
                e.printStackTrace();
            }
        }
        // The result follows label order, not the order in which packages were hidden.
        Collections.sort(appNamesList, new Comparator<AppInfo>() {
            // Uses the same case-insensitive, default-locale label comparison as the visible list,
            // so both lists order alike.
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


    protected void showHiddenApps(ArrayList<AppInfo> s) {
        // The base onPostExecute runs first, as in the visible load.
        super.onPostExecute(s);
        MainActivity activity = (MainActivity) contextRef.get();
        ProgressBar progressBar = progressBarRef.get();
        // HomeScreenRulesTest clears both references to check that nothing is shown then.
        if (activity == null || progressBar == null)
            return;
        activity.showHiddenApps(s);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<AppInfo> doInBackground(Void... params) {
        return loadHiddenApps(params);
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfo> s) {
        showHiddenApps(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((MainActivity) contextRef.get()).setWallpaperBackground();
        // Shown before loading starts; showHiddenApps hides it again when the list arrives.
        progressBarRef.get().setVisibility(View.VISIBLE);
    }
}
