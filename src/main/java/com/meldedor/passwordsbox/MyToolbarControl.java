/*
 * Applies the "current_theme" preference to a toolbar color or to an activity theme. Only "green"
 * and "blue" are handled; any other value, including the empty default, leaves the toolbar or
 * theme unchanged.
 */
package com.meldedor.passwordsbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

public class MyToolbarControl {

    public void Toolbar_theme_apply(Context context, Toolbar toolbar){
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
        String temeName= shp.getString("current_theme","" );
        if (temeName.equals("green"))
        { // green
            // These ARGB values equal the color codes "#008577" (green) and "#2196F3" (blue) used
            // in the list adapters.
            toolbar.setBackgroundColor(Color.argb(255,0,133,119));
        }

        if (temeName.equals("blue"))
        { // blue
            toolbar.setBackgroundColor(Color.argb(255,33,150,243));

        }
    }

    /**
     * setTheme affects only views inflated afterwards, so this must run before the activity's
     * setContentView.
     */
    public void MyThemeApply(Activity activity){
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(activity);
        String temeName= shp.getString("current_theme","" );
        if (temeName.equals("green")) // green

        {
            activity.setTheme(R.style.AppTheme);
        }

        if (temeName.equals("blue")) // blue

        {
            activity.setTheme(R.style.My_AppTheme);
        }

    }



}
