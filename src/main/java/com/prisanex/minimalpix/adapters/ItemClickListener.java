/*
 * A one-method callback, so a lambda can take row taps.
 */
package com.prisanex.minimalpix.adapters;

import android.view.View;

/** Receives a tap on a list row with the row's adapter position. */
public interface ItemClickListener {
    void onItemClick(View v, int position);
}
