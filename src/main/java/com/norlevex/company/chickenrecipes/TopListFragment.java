/*
 * Shows recipe posts from a list shared through MyApp and loads more pages from a JSON web feed as
 * the user scrolls. With a connection, onCreateView moves items a previous task left in MyApp's
 * next-page holder into the shared list, binds an RSSAdapter to that list and starts a
 * GetEmpTaskTopListNextListItem for the next page number. Scrolling near the end starts further
 * page tasks. bCanProcess is set while a task runs, and bExecuteUrl stops paging once a parsed
 * page is null or empty. Each task fetches and parses off the UI thread, then appends the page to
 * the shared list in onPostExecute. iCounter is kept in the saved instance state so a recreated
 * fragment goes on paging from where it was.
 */
package com.norlevex.company.chickenrecipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlevex.company.chickenrecipes.adapter.RSSAdapter;
import com.norlevex.company.chickenrecipes.classes.RSSItem;
import com.norlevex.company.chickenrecipes.db.RssDAO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopListFragment extends Fragment implements AdapterView.OnItemClickListener {

    RssDAO rssDAO;
    ListView rssListView;
    /**
     * True from a task's onPreExecute until the end of its onPostExecute; while it is true the
     * scroll path starts no new page request.
     */
    boolean bCanProcess = false;
    RSSAdapter rssListAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Read by the task in doInBackground, so it must be assigned before each execute call.
     */
    String sURlRssNext = "";
    /**
     * Page number appended to TOP_LIST_URL_NEXTX. It is incremented before each request, so the
     * first request from onCreateView asks for pageno=3. A recreated fragment goes on from the saved
     * page, since the shared list already holds the pages before it.
     */
    int iCounter = 2;
    String data = "";
    int start = 0;
    private int pageCount = 0;
    private boolean loadingMore = false;
    /**
     * Cleared by a task when a page parses to null or to no posts; after that this fragment
     * instance requests no more pages.
     */
    private boolean bExecuteUrl = true;
    /**
     * Recomputed on every onScroll call; onPostExecute uses it to choose between rebinding the
     * adapter and only notifying it.
     */
    private boolean bIsLastPage = false;
    private boolean bIsRssLoaded = false;

    /**
     * Starts at -1 and becomes 0 for OK or 1 for Cancel in ShowMsgDialog; static, so every
     * instance shares it and it keeps the last answer across dialogs.
     */
    static int choice = -1;
    /**
     * Captured in onCreate and used where the background task needs a Context or runOnUiThread.
     */
    Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View vw = inflater.inflate(R.layout.rss_list, container, false);
        findViewsById(vw);

        // Without a connection no adapter is bound and no page is requested here.
        if (MyApp.getInternetState()) {
            bIsRssLoaded = true;
            // Items a previous task stored in MyApp's holder are added before binding so they show
            // at once.
            LoadRemainingData(MyApp.getRss_DbNext());
            Log.i("internet", "Failed");
            rssListAdapter = new RSSAdapter(activity, MyApp.getRSSDb());
            rssListView.setAdapter(rssListAdapter);
            iCounter = iCounter + 1;
            sURlRssNext = WebAggConstants.TOP_LIST_URL_NEXTX + iCounter;
            GetEmpTaskTopListNextListItem objs = new GetEmpTaskTopListNextListItem();
            objs.execute();
        }

        rssListView.setFocusableInTouchMode(true);
        // Restores the first visible row saved in onItemClick, so coming back from WebNews shows
        // the same part of the list.
        rssListView.setSelection(MyApp.getiRSSPosition());
        rssListView.requestFocus();

        rssDAO = new RssDAO(activity);
        rssListView.setOnItemClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        refreshContent();

                    }
                }
        );


        rssListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = rssListView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // This path only logs; page requests come from onScroll below.
                    if (rssListView.getLastVisiblePosition() >= count - threshold && pageCount < 2) {
                        Log.i("Loading ", "loading more data");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible index; e.g. first visible 10 with 5 rows on screen
                // gives 15, which equals totalItemCount when the final row is showing.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Reset on every call so the flag reflects only the current scroll position.
                bIsLastPage = false;
                Log.i("Loading ", "loading 2 more data");
                if (lastInScreen == totalItemCount) {
                    bIsLastPage = true;
                    if (!loadingMore) {
                        start = lastInScreen - 1;
                    }
                }


                // Request the next page once the item 15 places from the end is on screen
                int iListCount = rssListView.getCount() - 15;
                // Both comparisons are strict; with 40 rows iListCount is 25, and first visible 20
                // with 8 rows on screen (lastInScreen 28) fires. With 15 or fewer rows iListCount
                // is 0 or less and can never exceed firstVisibleItem.
                if (iListCount > firstVisibleItem && iListCount < lastInScreen) {
                    Log.i("Loading", String.valueOf(lastInScreen));
                    // No new request while one is running or after paging has stopped.
                    // executeURLThread moves iCounter to the next page.
                    if (!bCanProcess && bExecuteUrl) {
                        executeURLThread();
                    }
                }
            }
        });

        return vw;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * AsyncTask.execute is called from the UI thread through runOnUiThread; that call runs the
     * Thread object's run(), which runs the wrapped Runnable on the UI thread without starting a
     * new thread. The flags are checked again when the Runnable runs, since a task may have
     * started after the post.
     */
    private void executeURLThread() {
        // getActivity() is null once the fragment is detached, and then the request is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!bCanProcess && bExecuteUrl) {
                            iCounter = iCounter + 1;
                            sURlRssNext = WebAggConstants.TOP_LIST_URL_NEXTX + iCounter;
                            GetEmpTaskTopListNextListItem objs = new GetEmpTaskTopListNextListItem();
                            objs.execute();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));
        }
    }

    private void findViewsById(View view) {
        rssListView = view.findViewById(R.id.rsslist);
        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
    }

    /**
     * Appends each item of rssnew to MyApp.getRSSDb() in order, with no check for items already
     * present, and then empties rssnew; a null argument only logs.
     */
    private void LoadRemainingData(ArrayList<RSSItem> rssnew) {
        Log.i("Error", "Test1");
        if (rssnew != null) {
            Log.i("Error", String.valueOf(rssnew.size()));
            if (rssnew.size() > 0) {
                for (int i = 0; i < rssnew.size(); i++) {
                    Log.i("Error", rssnew.get(i).getTitle());
                    MyApp.getRSSDb().add(rssnew.get(i));
                }
            }
            rssnew.clear();
        } else {
            Log.i("Error", "Test2");
        }
    }

    /**
     * Only stops the swipe spinner; the list is not reloaded.
     */
    private void refreshContent() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        try {
            // Saved so onCreateView can restore this scroll position when the fragment is rebuilt.
            int iVisiblePosition = rssListView.getFirstVisiblePosition();
            MyApp.setiRSSPosition(iVisiblePosition);
            RSSItem selectedItem = (RSSItem) list.getItemAtPosition(position);
            Bundle args = new Bundle();
            args.putString("TABID", "LIST");
            args.putString("POS", String.valueOf(position));
            // WebNews gets the clicked position as a string under POS, with TABID set to RSS and
            // empty URL and TITLE.
            Intent i1 = new Intent(this.getActivity(), WebNews.class);
            i1.putExtra("TABID", "RSS");
            i1.putExtra("POS", String.valueOf(position));
            i1.putExtra("URL", "");
            i1.putExtra("TITLE", "");
            startActivity(i1);
        } catch (Exception ex) {
            // Any exception while building or starting the intent shows the error screen instead.
            GotoErrorPage();
        }
    }

    /**
     * Replaces the content of containerView with an ErrorFragment whose POS argument is 2; it
     * needs the fragment attached, since it goes through getActivity().
     */
    private void GotoErrorPage() {
        Bundle args = new Bundle();
        args.putString("POS", "2");
        ErrorFragment detail = new ErrorFragment();
        detail.setArguments(args);
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentManager.beginTransaction().replace(R.id.containerView, detail).commit();
    }

    /**
     * show() does not wait for the user, so choice holds the answer only after a button is tapped.
     */
    public static void ShowMsgDialog(Context self, String title, String Msg) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(self);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(Msg);
        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        choice = 0;
                    }

                });
        dlgAlert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        choice = 1;
                    }
                });
        dlgAlert.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Called because onCreate sets setHasOptionsMenu(true); adds the menu_main items through
        // the activity's inflater.
        getActivity().getMenuInflater().inflate(R.menu.menu_main, menu);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached to its activity by onCreate, so the activity is taken here for
        // later use.
        activity = this.getActivity();
        rssDAO = new RssDAO(activity);
        setHasOptionsMenu(true);
        // On first creation there is no bundle and iCounter keeps its default of 2.
        if (savedInstanceState != null) {
            iCounter = savedInstanceState.getInt("iCounter", iCounter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("iCounter", iCounter);
    }

    /**
     * Expects an object with a posts array. Each post's fields are read with optString, so a
     * missing key gives an empty string, and id must be numeric text for Integer.parseInt. Returns
     * null for null input or a JSONException such as a missing posts key, and an empty list for an
     * empty array.
     */
    static ArrayList<RSSItem> ParseJSONNextListItem(String json) {
        ArrayList<RSSItem> rssList = new ArrayList<RSSItem>();

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray posts = jsonObj.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject jsonChildNodeRss = posts.getJSONObject(i);
                    String id = jsonChildNodeRss.optString("id");
                    String name = jsonChildNodeRss.optString("title");
                    String url = jsonChildNodeRss.optString("url");
                    String pubdate = jsonChildNodeRss.optString("pub_date");
                    String rssdesc = jsonChildNodeRss.optString("content");
                    String imageurl = jsonChildNodeRss.optString("image");

                    RSSItem item = new RSSItem();
                    item.set_id(Integer.parseInt(id));
                    item.setTitle(name);
                    item.setDescription(rssdesc);
                    item.set_imgurl(imageurl);
                    item.setPubdate(pubdate);
                    item.setLink(url);
                    rssList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rssList = null;
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            rssList = null;
        }

        return rssList;
    }

    /**
     * When onCreateView found no connection, a background thread posts up to 1000 page requests to
     * the UI thread, each started only if no task runs and paging has not stopped. It sleeps 300
     * ms after each post, about 300 s for the whole loop, but does not sleep while the fragment is
     * detached.
     */
    private void runThread() {
        if (bIsRssLoaded == false) {
            new Thread(){
                public void run(){
                    for(int i=0;i<1000;i++){
                        try{
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!bCanProcess && bExecuteUrl) {
                                            iCounter = iCounter + 1;
                                            sURlRssNext = WebAggConstants.TOP_LIST_URL_NEXTX + iCounter;
                                            GetEmpTaskTopListNextListItem objs = new GetEmpTaskTopListNextListItem();
                                            objs.execute();
                                        }
                                    }
                                });
                                Thread.sleep(300);
                            }
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Fetches and parses one page from sURlRssNext; an AsyncTask runs only once, so every request
     * creates a new instance.
     */
    public class GetEmpTaskTopListNextListItem extends AsyncTask<Void, Void, ArrayList<RSSItem>> {
        ArrayList<RSSItem> rssList;
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {


            // Set before the background work starts so scroll events cannot start a second task
            // meanwhile.
            bCanProcess = true;
            if (MyApp.getRSSDb() == null) {
                Toast toast = Toast.makeText(getContext(), WebAggConstants.MSG_CONTENT_LOADING, Toast.LENGTH_LONG);
                toast.show();
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<RSSItem> doInBackground(Void... params) {
            rssList = null;
            if (rssList == null) {

                WebRequest webreq = new WebRequest();
                // Runs on the background thread; a null reply is handled by the else branch below.
                String jsonStr = webreq.makeWebServiceCall(sURlRssNext, 1);
                Log.d("Response566: ", "> " + jsonStr);
                if (jsonStr != null) {
                    rssList = ParseJSONNextListItem(jsonStr);
                    if (rssList == null) {
                        bExecuteUrl = false;
                    } else if (rssList.size() == 0) {
                        bExecuteUrl = false;
                    }
                } else {
                    // The toast and the fragment transaction must run on the UI thread;
                    // bExecuteUrl stays true on this path.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getContext(), "Bad Internet Connection", Toast.LENGTH_LONG);
                            toast.show();
                            GotoErrorPage();
                        }
                    });
                }

                // The page, or null, is left in MyApp's holder; a later onCreateView moves any
                // leftover items into the shared list.
                MyApp.setRss_DbNext(rssList);

            }
            return rssList;
        }

        @Override
        protected void onPostExecute(ArrayList<RSSItem> result) {
            super.onPostExecute(result);

            LoadRemainingData(result);
            // If the list end was on screen, the adapter is rebuilt and the list moves one row
            // down, e.g. first visible 20 becomes 21 at the top; otherwise the existing adapter is
            // only notified.
            if (bIsLastPage == true) {
            int currentPosition = rssListView.getFirstVisiblePosition();
                rssListAdapter = new RSSAdapter(activity, MyApp.getRSSDb());
                rssListView.setAdapter(rssListAdapter);
                rssListAdapter.notifyDataSetChanged();
                rssListView.setSelectionFromTop(currentPosition + 1, 0);
            } else {

                rssListAdapter.notifyDataSetChanged();
            }
            // Cleared last so the next scroll event can request another page.
            bCanProcess = false;

        }
    }
}
