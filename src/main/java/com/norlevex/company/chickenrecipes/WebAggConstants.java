/*
 * Holds the app's fixed strings and numbers: feed addresses, messages shown to the user, tab
 * titles, timing values and identifiers. The constants are public static final, so other classes
 * read them directly and nothing changes them at run time.
 */
package com.norlevex.company.chickenrecipes;

public class WebAggConstants {
    public static final String APPNAME = "Chicken Recipes";
    public static final String DEVELOPER_NAME = "Demo+Studio";
    public static final String TOP_LIST_URL = "http://www.recipefeed.example/getAllArticle.php?projectid=607";
    public static final String TOP_LIST_URL_NEXT1 = "http://www.recipefeed.example/getAllArticle.php?projectid=607&pageno=2";

    /**
     * Ends at the page parameter, so TopListFragment appends the page number; iCounter 3 gives
     * pageno=3.
     */
    public static final String TOP_LIST_URL_NEXTX = "http://www.recipefeed.example/getAllArticle.php?projectid=607&pageno=";
    public static final String ALL_LIST_URL = "http://www.recipefeed.example/getAllWebsites.php?projectid=607";
    public static final Integer DELAY = 3000;
    public static final Integer NOTIFICATION_DELAY = 600000;
    /**
     * Ends at the nid parameter, which the caller completes with a notification number.
     */
    public static final String NOTIFICATION_URL = "http://www.recipefeed.example/getNotification.php?projectid=607&nid=";
    public static final String NOTIFICATION_FUllURL = "http://www.recipefeed.example/getNotification.php?projectid=607&nid=0";
    public static final String PACKAGE_NAME = "com.norlevex.company.chickenrecipes";
    public static final String MSG_LOADING = "Loading..";
    public static final String MSG_INTERNET_DISABLE = "Internet Connection is Disabled";
    public static final String TITLE_TAB1 = "Recipes";
    public static final String TITLE_TAB2 = "Favourites";
    public static final String TITLE_TAB3 = "Latest News";
    public static final String INTESTRIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String PROJECTID = String.valueOf(11);
    public static final String MSG_ADD_FAV = "Added to Favourites ";
    public static final String MSG_ITEM_ALREADY_FAV = "Item already in Favourites";
    public static final String MSG_DELETE_FAV = "Delete Favourite, Do you want to Delete the Favourite?";
    public static final String MSG_SUCCESS = "Saved Succesfully";
    public static final String MSG_DELETE = "Deleted Succesfully";
    /**
     * Shown by the top-list page task when the shared list is still null as a request starts.
     */
    public static final String MSG_CONTENT_LOADING = "Fetching data.. Will take some more minutes";
}
