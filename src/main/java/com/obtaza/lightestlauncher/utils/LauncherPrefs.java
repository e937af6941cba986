/*
 * Static helpers over two SharedPreferences stores. The hidden-apps string list is kept as Gson
 * JSON in the default preferences under "hiddenapps", and the view mode is kept in a private
 * "view" file under the key "view". Every call opens the preferences afresh, and writes use apply,
 * so saves finish in the background.
 */
package com.obtaza.lightestlauncher.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LauncherPrefs {
    public static void saveHiddenApps(Activity activity, List<String> hiddenApps){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("hiddenapps",gson.toJson(hiddenApps));
        editor.apply();
    }

    public static List<String> getHiddenApps(Activity activity){

        List<String> hiddenApps = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Gson gson = new Gson();
        String json = prefs.getString("hiddenapps","");
        // With no saved value this returns an empty list rather than null. Otherwise Gson rebuilds
        // the List<String> from a TypeToken, because a plain List.class would lose the element
        // type.
        if (json.isEmpty()){
            return new ArrayList<>();
        }
        else{
            hiddenApps = gson.fromJson(json,
                    new TypeToken<List<String>>(){}.getType());
        }
        return hiddenApps;
    }

    public static void setViewMode(Activity activity, String mode){
        SharedPreferences sp = activity.getSharedPreferences("view", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("view", mode);
        editor.apply();
    }

    public static String getViewMode(Activity activity, String mode){
        SharedPreferences sp = activity.getSharedPreferences("view", Activity.MODE_PRIVATE);
        // With nothing saved this returns "grid", so a fresh install starts in grid mode.
        return sp.getString("view", "grid");
    }
}
