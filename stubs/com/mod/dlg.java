// Stand-in for an outside dialog hook that is not to be had here: it shows nothing.
package com.mod;

import android.app.Activity;

public class dlg {
    public static void byte_(Activity activity) {
    }
}
