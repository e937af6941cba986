/*
 * Stand-in for the Crashlytics kit that Fabric.with is handed; no registry here serves it and
 * there is no crash-report service here.
 */
package com.crashlytics.android;

/**
 * Empty; the real kit extends Kit and offers logException.
 */
public class Crashlytics {
}
