/*
 * Runs MainActivity under Robolectric against a local feed server. The class setup writes 45
 * numbered posts to a temp file and starts FeedStub.main on a free port. Each test then sends the
 * app's HTTP traffic there by naming that port as the JVM's HTTP proxy. Helpers build or start the
 * activity, run the main looper by hand, and poll with await until background work settles; a
 * TopListFragment whose bCanProcess is false counts as done loading. The tests check row counts
 * and titles, taps, recreation, the error and offline paths, and parsing.
 */
package com.norlevex.company.chickenrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevex.company.chickenrecipes.classes.RSSItem;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as the launcher does, against the feed stub serving 45 posts (4.5 pages). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set once by startStub and shared by every test except the unreachable-feed one, which uses a
     * port nothing listens on.
     */
    static String stubPort;

    @BeforeClass
    public static void startStub() throws Exception {
        File posts = File.createTempFile("posts", ".json");
        try (FileWriter out = new FileWriter(posts)) {
            out.write("[");
            for (int i = 1; i <= 45; i++) {
                // Post i gets id i and title "Recipe i", so row k must read "Recipe k+1", which
                // assertRows relies on.
                out.write((i > 1 ? "," : "") + "{\"id\":" + i + ",\"title\":\"Recipe " + i
                        + "\",\"url\":\"http://www.recipefeed.example/recipe/" + i + "\"}");
            }
            out.write("]");
        }
        // freePort closes its probe socket before FeedStub binds, so the port is free at that
        // moment but not reserved.
        stubPort = String.valueOf(freePort());
        // main starts the server and returns, and the server's thread keeps serving for the rest
        // of the class.
        feed.FeedStub.main(new String[]{stubPort, posts.getPath()});
    }

    static int freePort() throws Exception {
        // Port 0 lets the OS pick an unused port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static ActivityController<MainActivity> build(String port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // Only builds the controller; no lifecycle method has run yet.
        return Robolectric.buildActivity(MainActivity.class);
    }

    static ActivityController<MainActivity> start(String port) {
        // setup runs create, start, resume and visible in order.
        return build(port).setup();
    }

    static MainActivity startOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network MyApp.getInternetState is false, so onCreate shows the list at
        // once without fetching.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(stubPort).get();
        // The commit only queued the transaction; idling runs it so the list fragment exists.
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task now queued on the main looper, including AsyncTask results and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling between polls so that
        // callbacks posted from worker threads run; on timeout the final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static TopListFragment list(MainActivity activity) {
        // Null until the list's transaction has run; an ErrorFragment in the container would make
        // this cast throw.
        return (TopListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** Waits for the start's fetch and the list's own request for page 3. */
    static TopListFragment loadedList(MainActivity activity) throws InterruptedException {
        // The non-null check comes first so that bCanProcess is never read before showList has
        // run.
        await(() -> list(activity) != null && !list(activity).bCanProcess);
        return list(activity);
    }

    static void assertRows(ListAdapter adapter, int count) {
        // Checks the count first, then every title in order, so a missing, repeated or misordered
        // page fails.
        assertEquals(count, adapter.getCount());
        for (int i = 0; i < count; i++) {
            assertEquals("Recipe " + (i + 1), ((RSSItem) adapter.getItem(i)).getTitle());
        }
    }

    @Test
    public void startShowsPagesOneToThreeInOrder() throws Exception {
        MainActivity activity = start(stubPort).get();
        loadedList(activity);
        // Pages 1 and 2 come from MainActivity and page 3 from the list: 3 × 10 = 30 rows.
        assertRows(((ListView) activity.findViewById(R.id.rsslist)).getAdapter(), 30);
    }

    @Test
    public void scrollingNearTheEndAppendsEachNextPageOnceUntilAnEmptyPage() throws Exception {
        MainActivity activity = start(stubPort).get();
        TopListFragment top = loadedList(activity);
        ListView rows = activity.findViewById(R.id.rsslist);
        // Each first visible row puts the row 15 from the end on screen; pages 4, 5 and the empty
        // 6 are asked for, then nothing more.
        int[][] steps = {{13, 40}, {23, 45}, {28, 45}, {29, 45}};
        for (int[] step : steps) {
            // The scroll callback fires when the list lays out; idle runs that layout, and await
            // then waits for any fetch it started.
            rows.setSelection(step[0]);
            idle();
            await(() -> !top.bCanProcess);
            assertRows(rows.getAdapter(), step[1]);
        }
        // Expects iCounter to end at 6, the number of the empty page, and to stay there through
        // the last step.
        assertEquals(6, top.iCounter);
    }

    @Test
    public void tappingARowOpensItsRecipeAndTheListReopensAtTheSavedRow() throws Exception {
        ActivityController<MainActivity> controller = start(stubPort);
        loadedList(controller.get());
        ListView rows = controller.get().findViewById(R.id.rsslist);
        // With row 7 first visible, child 2 on screen is row 9, which the click below names.
        rows.setSelection(7);
        idle();
        // Fires the list's item-click listener as a tap on row 9, whose title is "Recipe 10".
        rows.performItemClick(rows.getChildAt(2), 9, 9);

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // POS carries the row index as a string, not the post id.
        assertEquals("9", intent.getStringExtra("POS"));
        // WebNews reads row 9 from MyApp's list, which still holds the rows loaded above in the
        // same process.
        WebNews news = Robolectric.buildActivity(WebNews.class, intent).setup().get();
        assertEquals("Recipe 10", ((TextView) news.findViewById(R.id.newsTitle)).getText().toString());
        // The shadow records the URL instead of loading it.
        assertEquals("http://www.recipefeed.example/recipe/10",
                shadowOf((WebView) news.findViewById(R.id.newsWeb)).getLastLoadedUrl());

        // recreate destroys and rebuilds the activity with its saved state, so MainActivity skips
        // its fetch and the FragmentManager restores the list; the test expects that list to
        // reopen at row 7.
        controller.recreate();
        idle();
        assertEquals(7, ((ListView) controller.get().findViewById(R.id.rsslist)).getFirstVisiblePosition());
        // The recreated list goes on from page 4, without asking for page 3 again.
        loadedList(controller.get());
        // The 30 rows still held in MyApp's list plus page 4 make 40.
        assertRows(((ListView) controller.get().findViewById(R.id.rsslist)).getAdapter(), 40);
    }

    @Test
    public void unreachableFeedToastsAndShowsTheErrorPage() throws Exception {
        // The port was free a moment ago and nothing listens on it, so each proxied request is
        // refused and every fetch returns null.
        ActivityController<MainActivity> controller = build(String.valueOf(freePort()));
        MainActivity activity = controller.get();
        // The list may be replaced within one idle, so it is caught as it is created.
        TopListFragment[] top = new TopListFragment[1];
        // The callback is registered before setup so it catches the list fragment created during
        // setup.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof TopListFragment) {
                    top[0] = (TopListFragment) f;
                }
            }
        }, false);
        controller.setup();
        // Done once the error page holds the container and the list caught above has finished its
        // own attempt.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof ErrorFragment
                && !top[0].bCanProcess);
        assertEquals("Bad Internet Connection", ShadowToast.getTextOfLatestToast());
        // The fragment's view is the TextView itself, so its text can be read directly.
        TextView message = (TextView) activity.getSupportFragmentManager().findFragmentById(R.id.containerView).getView();
        assertEquals(WebAggConstants.MSG_INTERNET_DISABLE, message.getText().toString());
    }

    @Test
    public void offlineStartFetchesNothing() {
        // Depends on Robolectric creating the application afresh for each test, which runs
        // MyApp.onCreate and empties the static list that earlier tests filled.
        MainActivity activity = startOffline();
        assertFalse(list(activity).bCanProcess);
        // No adapter being set shows that the list never received any rows.
        assertNull(((ListView) activity.findViewById(R.id.rsslist)).getAdapter());
        assertTrue(MyApp.getRSSDb().isEmpty());
    }

    @Test
    public void pullToRefreshStopsTheSpinner() {
        SwipeRefreshLayout swipe = startOffline().findViewById(R.id.activity_main_swipe_refresh_layout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read to call
        // onRefresh as a pull would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void optionsMenuIsInTheActionBar() {
        // The appcompat action bar is a Toolbar in the decor view, and the test expects the
        // activity's menu to have been inflated into it.
        Toolbar bar = startOffline().getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void msgDialogButtonsSetChoice() {
        MainActivity activity = startOffline();
        // Each pair is a button and the value the test expects in TopListFragment.choice after
        // clicking it: positive gives 0 and negative gives 1.
        int[][] buttons = {{DialogInterface.BUTTON_POSITIVE, 0}, {DialogInterface.BUTTON_NEGATIVE, 1}};
        for (int[] button : buttons) {
            // A fresh dialog is shown in each round, because a click dismisses the previous one.
            TopListFragment.ShowMsgDialog(activity, "Title", "Message");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button[0]).performClick();
            idle();
            // choice is static, so it is read from the class rather than from a fragment.
            assertEquals(button[1], TopListFragment.choice);
        }
    }

    @Test
    public void parseJSONNextListItemRules() {
        // Expected rules: null text and truncated JSON both give null, an empty posts array gives
        // an empty list, and a post with only a string id gives an item whose title and link are
        // "" rather than null.
        assertNull(TopListFragment.ParseJSONNextListItem(null));
        assertNull(TopListFragment.ParseJSONNextListItem("{\"posts\":[{\"id\":1"));
        assertTrue(TopListFragment.ParseJSONNextListItem("{\"posts\":[]}").isEmpty());
        RSSItem item = TopListFragment.ParseJSONNextListItem("{\"posts\":[{\"id\":\"7\"}]}").get(0);
        assertEquals("", item.getTitle());
        assertEquals("", item.getLink());
    }
}
