/*
 * On a first start it either runs GetFirstPages or, with no connected network, shows the list at
 * once with nothing fetched. GetFirstPages makes both blocking requests in doInBackground on a
 * worker thread and keeps the second page in a field. onPostExecute then runs on the main thread:
 * it appends the first page to MyApp's shared list and parks the second as the pending page. Only
 * after that is the list fragment added, so the fragment finds both pages in MyApp when it is
 * created.
 */
package com.norlevex.company.chickenrecipes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norlevex.company.chickenrecipes.classes.RSSItem;

import java.util.ArrayList;

/**
 * The launcher. When online it loads pages 1 and 2 of the feed into MyApp before it shows
 * TopListFragment, which goes on from page 3.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When the activity is recreated, its FragmentManager restores the list.
        if (savedInstanceState == null) {
            // This only checks that some network is connected; when the feed is unreachable the
            // fetch path still runs and both pages come back null.
            if (MyApp.getInternetState()) {
                new GetFirstPages().execute();
            } else {
                showList();
            }
        }
    }

    /**
     * replace rather than add, so whatever fragment sits in containerView is swapped out; commit
     * only queues the transaction on the main looper.
     */
    private void showList() {
        getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new TopListFragment()).commit();
    }

    private class GetFirstPages extends AsyncTask<Void, Void, ArrayList<RSSItem>> {
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        ArrayList<RSSItem> next;

        @Override
        protected ArrayList<RSSItem> doInBackground(Void... params) {
            WebRequest webreq = new WebRequest();
            ArrayList<RSSItem> first = TopListFragment.ParseJSONNextListItem(webreq.makeWebServiceCall(WebAggConstants.TOP_LIST_URL, 1));
            next = TopListFragment.ParseJSONNextListItem(webreq.makeWebServiceCall(WebAggConstants.TOP_LIST_URL_NEXT1, 1));
            return first;
        }

        @Override
        protected void onPostExecute(ArrayList<RSSItem> first) {
            // A page that couldn't be had is null and adds nothing.
            if (first != null) {
                MyApp.getRSSDb().addAll(first);
            }
            // Set even when null, which overwrites any page already pending.
            MyApp.setRss_DbNext(next);
            showList();
        }
    }
}
