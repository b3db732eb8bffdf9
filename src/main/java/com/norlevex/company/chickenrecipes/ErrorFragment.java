/*
 * Inflates error_page, casting its root to TextView, and puts WebAggConstants.MSG_INTERNET_DISABLE
 * on it, so the fragment's whole view is that one text.
 */
package com.norlevex.company.chickenrecipes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Replaces the list when the feed can't be reached. */
public class ErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself; a layout
        // whose root is not a TextView would make this cast throw ClassCastException.
        TextView vw = (TextView) inflater.inflate(R.layout.error_page, container, false);
        vw.setText(WebAggConstants.MSG_INTERNET_DISABLE);
        return vw;
    }
}
