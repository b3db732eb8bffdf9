/*
 * Expects a POS extra that holds a decimal row index as a string, such as "9". It reads that row
 * from MyApp's list, so the list must still hold the row when this activity is created.
 */
package com.norlevex.company.chickenrecipes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlevex.company.chickenrecipes.classes.RSSItem;

/** Shows the recipe at POS of the shared list: its title, and its link in a WebView. */
public class WebNews extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_news);
        // A missing extra makes parseInt throw NumberFormatException; an index past the end of the
        // list throws IndexOutOfBoundsException.
        RSSItem item = MyApp.getRSSDb().get(Integer.parseInt(getIntent().getStringExtra("POS")));
        ((TextView) findViewById(R.id.newsTitle)).setText(item.getTitle());
        ((WebView) findViewById(R.id.newsWeb)).loadUrl(item.getLink());
    }
}
