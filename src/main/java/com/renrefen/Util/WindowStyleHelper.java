package com.renrefen.Util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.renrefen.R;

/**
 * Styles a screen's window with the app's own colours.
 */
public class WindowStyleHelper {
    /** Has the window draw the status bar's background in the app's dark primary colour. */
    public static void applyWindowStyle(Window window, Context context) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }
}
