/*
 * The static fields are filled in onCreate when the process starts, and every accessor assumes
 * that has run. getRSSDb hands out the list itself rather than a copy, so pages appended to it are
 * the same rows that adapters and WebNews index into. rss_DbNext stays null until a page is parked
 * there and is null again after a failed fetch.
 */
package com.norlevex.company.chickenrecipes;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norlevex.company.chickenrecipes.classes.RSSItem;

import java.util.ArrayList;

/**
 * Holds what the screens share for the life of the app process: the recipe list, a fetched page
 * not yet merged into it, and the row to reopen the list at.
 */
public class MyApp extends Application {

    /**
     * getInternetState reaches the system service through this; before onCreate has run it is null
     * and that call throws NullPointerException.
     */
    private static MyApp instance;
    private static ArrayList<RSSItem> rssDb;
    private static ArrayList<RSSItem> rss_DbNext;
    /**
     * Row index, 0 at start, which names the top row.
     */
    private static int iRSSPosition;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        rssDb = new ArrayList<RSSItem>();
        rss_DbNext = null;
        iRSSPosition = 0;
    }

    /** True when a network is connected now. */
    public static boolean getInternetState() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline,
        // as does a network that is present but not connected.
        return info != null && info.isConnected();
    }

    public static ArrayList<RSSItem> getRSSDb() {
        return rssDb;
    }

    public static ArrayList<RSSItem> getRss_DbNext() {
        return rss_DbNext;
    }

    public static void setRss_DbNext(ArrayList<RSSItem> list) {
        rss_DbNext = list;
    }

    public static int getiRSSPosition() {
        return iRSSPosition;
    }

    public static void setiRSSPosition(int position) {
        iRSSPosition = position;
    }
}
