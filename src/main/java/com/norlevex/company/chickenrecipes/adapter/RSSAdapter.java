/*
 * ArrayAdapter inflates rss_row for each row and by default fills it with the item's toString.
 * getView overrides only the text, putting the title in its place.
 */
package com.norlevex.company.chickenrecipes.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlevex.company.chickenrecipes.R;
import com.norlevex.company.chickenrecipes.classes.RSSItem;

import java.util.ArrayList;

/**
 * Shows each recipe's title. It wraps the given list itself, so rows added to it show after
 * notifyDataSetChanged.
 */
public class RSSAdapter extends ArrayAdapter<RSSItem> {

    public RSSAdapter(Activity activity, ArrayList<RSSItem> items) {
        super(activity, R.layout.rss_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class reuses convertView when it is given one, and it needs rss_row's root to
        // be a TextView, which is what makes this cast hold.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // A null title shows as empty text, since TextView treats null as "".
        row.setText(getItem(position).getTitle());
        return row;
    }
}
