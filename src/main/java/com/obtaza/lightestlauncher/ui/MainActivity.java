/*
 * Shows the launcher's app list. onCreate starts LoadAppsTask, and apps reach the screen through
 * showApps, which sorts them by label and puts them into a RecyclerView laid out as a list or a
 * four-column grid according to the stored view mode. Typing in the search box filters allApps by
 * label or word initials. Typing the word "hidden" instead starts LoadHiddenAppsTask, and its list
 * is shown through showHiddenApps. hideApp, unhideApp and the view toggle move items between
 * allApps and hiddenApps and rebuild adapters from them, while selectedApp, set by openAppInfo, is
 * the app that unhideApp and onActivityResult act on.
 */
package com.obtaza.lightestlauncher.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.obtaza.lightestlauncher.R;
import com.obtaza.lightestlauncher.adapter.AppsAdapter;
import com.obtaza.lightestlauncher.core.AppInfoDialog;
import com.obtaza.lightestlauncher.core.LoadAppsTask;
import com.obtaza.lightestlauncher.core.LoadHiddenAppsTask;
import com.obtaza.lightestlauncher.model.AppInfo;
import com.obtaza.lightestlauncher.utils.InterstitialAds;
import com.obtaza.lightestlauncher.utils.LauncherPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private EditText searchEditText;
    private RecyclerView recyclerView;
    /**
     * Visible apps, sorted by showApps. showApps replaces the whole list, and hideApp and
     * unhideApp edit it in place.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * Search result list. It is cleared and refilled on every change to the search text.
     */
    private ArrayList<AppInfo> filteredApps = new ArrayList<>();
    private ImageView toggleImageView;

    /**
     * First visible item, captured before an adapter or layout swap so the list can jump back to
     * it afterwards.
     */
    private int scrollPosition = 0;
    /**
     * Null until openAppInfo runs, and read by unhideApp and onActivityResult.
     */
    private AppInfo selectedApp = null;

    private ArrayList<AppInfo> hiddenApps = new ArrayList<>();
    /**
     * Without this flag, each reload would stack another watcher, and every keystroke would filter
     * once per watcher.
     */
    private boolean searchWatcherAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is initialised first, so crashes in the rest of setup can be reported.
        Fabric.with(MainActivity.this,new Crashlytics());
        setContentView(R.layout.activity_main);

        progressBar = findViewById(R.id.progressBar);

        toggleImageView = findViewById(R.id.toggleImageView);
        toggleImageView.setOnClickListener(this);

        // The list is not built here, so recyclerView stays null until showApps or showHiddenApps
        // runs; onClick depends on that null check.
        new LoadAppsTask(getPackageManager(),this,progressBar).execute();
    }

    /**
     * notifyDataSetChanged forces every row to be bound and laid out again, and
     * scheduleLayoutAnimation plays the loaded animation on that next layout. An adapter must
     * already be set.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Looks up the package's ApplicationInfo. NameNotFoundException means the package is not
     * installed, and onActivityResult uses that to drop apps that are gone.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void setupSearch() {
        // The view is looked up on every call, but the listener below is attached only on the
        // first.
        searchEditText = findViewById(R.id.searchET);
        searchEditText.setCursorVisible(false);
        // showApps and showHiddenApps both call this; the one watcher serves both lists.
        if (searchWatcherAdded)
            return;
        searchWatcherAdded = true;
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cleared first, so each keystroke filters allApps from scratch instead of
                // narrowing the previous result.
                filteredApps.clear();
                // Blank or whitespace-only text restores the full list through the else branch.
                if (s.toString().trim().length() > 0) {

                    // Compares the untrimmed text ignoring case, so "Hidden" switches to hidden
                    // apps while "hidden " is filtered as an ordinary label search. The ad and the
                    // load are started on every change that spells the word.
                    if (s.toString().toLowerCase().equals("hidden")) {
                        InterstitialAds.loadInterstitialAd(MainActivity.this);
                        new LoadHiddenAppsTask(getPackageManager(),MainActivity.this,progressBar).execute();
                    }else {
                        for (AppInfo pInfo : allApps) {

                            // Match either the label itself or the initials of its words
                            StringBuilder initials = new StringBuilder();
                            String[] namesList = pInfo.label.split(" ");
                            for (String word : namesList) {
                                if (!word.isEmpty()) {
                                    initials.append(word.charAt(0));
                                }
                            }
                            // Both tests are case-insensitive substring matches. For example,
                            // "Google Play Store" gives the initials "GPS", so "gps" matches
                            // through the initials and "play" matches through the label.
                            if (pInfo.label.toLowerCase().contains(s.toString().toLowerCase()) || initials.toString().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredApps.add(pInfo);
                            }
                        }

                        recyclerView.setAdapter(new AppsAdapter(filteredApps, MainActivity.this));
                    }
                } else {
                    recyclerView.setAdapter(new AppsAdapter(allApps, MainActivity.this));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Remembers the app for unhideApp and onActivityResult, then shows AppInfoDialog with the app
     * parcelled under "pInfo".
     */
    public void openAppInfo(AppInfo pInfo) {
        selectedApp = pInfo;
        AppInfoDialog appInfoFragment = new AppInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("pInfo", pInfo);
        appInfoFragment.setArguments(bundle);
        appInfoFragment.show(getSupportFragmentManager(), appInfoFragment.getTag());
    }

    public void showApps(ArrayList<AppInfo> apps) {

        // The passed list itself becomes allApps and is sorted in place, so the caller's list is
        // reordered too.
        allApps = apps;

        Collections.sort(allApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo pInfo1, AppInfo pInfo2) {
                // Lowercasing both labels makes the order case-insensitive: "apple" sorts before
                // "Banana", which a plain compareTo would place after it.
                return pInfo1.label.toLowerCase().compareTo(pInfo2.label.toLowerCase());
            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        // Any stored mode other than "list" gives the grid, including the "grid" default.
        if (LauncherPrefs.getViewMode(this, "view").equals("list"))
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        recyclerView.setAdapter(new AppsAdapter(apps, this));
        // Runs after setAdapter because the animation calls notifyDataSetChanged on the adapter.
        runLayoutAnimation(recyclerView);
        setupSearch();
    }


    public void hideApp(AppInfo pInfo) {

        // The cast also works in grid mode, because GridLayoutManager extends LinearLayoutManager.
        scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // Removal relies on AppInfo equality, so the passed object must match an entry in allApps.
        allApps.remove(pInfo);
        hiddenApps.add(pInfo);
        recyclerView.setAdapter(new AppsAdapter(allApps, this));
        recyclerView.scrollToPosition(scrollPosition);
    }

    public void showHiddenApps(ArrayList<AppInfo> hiddenApps) {
        // Stored so the view toggle can rebuild from this list while "hidden" is typed.
        this.hiddenApps = hiddenApps;
        recyclerView = findViewById(R.id.recyclerView);
        if (LauncherPrefs.getViewMode(this, "view").equals("list"))
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new AppsAdapter(hiddenApps, this));
        runLayoutAnimation(recyclerView);
        setupSearch();
    }


    /**
     * Moves selectedApp from hiddenApps back to allApps and redraws the hidden list. allApps is
     * not re-sorted here, so the app sits at the end until showApps runs again.
     */
    public void unhideApp() {

        try {
            hiddenApps.remove(selectedApp);
            allApps.add(selectedApp);
            recyclerView.setAdapter(new AppsAdapter(hiddenApps, MainActivity.this));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setWallpaperBackground(){

        // The view with id nestedSV gets the current system wallpaper drawable as its background.
        RelativeLayout mainRL = findViewById(R.id.nestedSV);
        mainRL.setBackground(WallpaperManager.getInstance(this).getDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity triggers this check on the last app opened through openAppInfo.
        // If its package no longer exists, hideApp takes it off the visible list.
        if (!isAppInstalled(selectedApp.packageName, this)) {
            hideApp(selectedApp);
        }
    }

    @Override
    public void onBackPressed() {

        // While "hidden" is in the box (ignoring case and surrounding spaces), Back clears it and
        // returns to allApps instead of leaving the activity.
        searchEditText = findViewById(R.id.searchET);
        String searchTxt = searchEditText.getText().toString().trim().toLowerCase();
        if (searchTxt.equals("hidden")) {
            searchEditText.setText("");
            // Clearing the text already fires the watcher. showApps then re-sorts allApps, which
            // places any apps that unhideApp appended.
            showApps(allApps);
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.toggleImageView:
                // Until the apps are loaded there is no list to switch.
                if (recyclerView == null)
                    break;
                // Captured before the layout manager is replaced; the cast holds in both modes.
                scrollPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                String viewMode;
                // Flips the stored mode, then rebuilds the adapter from the list on show (hidden
                // apps while "hidden" is typed, else allApps) and restores the scroll position.
                if(LauncherPrefs.getViewMode(this,"view").equals("grid"))
                {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    // The icon shows the mode a tap would switch to, so list mode shows the grid
                    // icon.
                    toggleImageView.setImageResource(R.drawable.ic_gridview);
                    viewMode = "list";
                }
                else {
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
                    toggleImageView.setImageResource(R.drawable.ic_listview);
                    viewMode = "grid";
                }
                LauncherPrefs.setViewMode(this, viewMode);
                recyclerView.setAdapter(new AppsAdapter(searchEditText.getText().toString().toLowerCase().equals("hidden") ? hiddenApps : allApps, this));
                recyclerView.scrollToPosition(scrollPosition);
                runLayoutAnimation(recyclerView);
                break;
        }
    }
}
