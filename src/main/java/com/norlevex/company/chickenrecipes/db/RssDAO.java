/*
 * Has no fields or methods; building one only takes a Context.
 */
package com.norlevex.company.chickenrecipes.db;

import android.content.Context;

/** Recipe storage. The list screen only constructs it. */
public class RssDAO {

    public RssDAO(Context context) {
    }
}
