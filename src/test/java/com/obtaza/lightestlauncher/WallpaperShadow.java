package com.obtaza.lightestlauncher;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow needs an SDK 36 class at SDK 35; this empty
 * one lets the real SDK 35 code run, so getDrawable() returns null.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
}
