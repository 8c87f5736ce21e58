/*
 * Stores the shared kickstarterTimesShown counter from Variables in a private SharedPreferences
 * file and loads it back, so the count survives app restarts. The constructor opens the file named
 * by a string resource. readFromMemory copies the stored value into the static field,
 * writeToMemory saves the field's current value, and resetMemory sets both to zero.
 */
package com.prideza.airbubblesinterface.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prideza.airbubblesinterface.R;
import com.prideza.airbubblesinterface.utils.Variables;

public class Preferences {

    private static final String TAG = "Preferences";

    // tags for shared preferences
    private static final String KICKSTARTER_TIMES_SHOWN = "KICKSTARTER_TIMES_SHOWN";

    // shared preferences
    private SharedPreferences sharedPref;

    @SuppressLint("CommitPrefEdits")
    public Preferences(Context context) {
        sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }



    public void readFromMemory() {

        // Falls back to 0 when nothing has been stored yet, such as on first run.
        Variables.kickstarterTimesShown = sharedPref.getInt(KICKSTARTER_TIMES_SHOWN, 0);
        Log.d(TAG, "read kickstarterTimesShown from mem - " + Variables.kickstarterTimesShown);

    }

    public void writeToMemory() {
        SharedPreferences.Editor editor = sharedPref.edit();

        // elem
        editor.putInt(KICKSTARTER_TIMES_SHOWN, Variables.kickstarterTimesShown);
        Log.d(TAG, "write kickstarterTimesShown to mem - " + Variables.kickstarterTimesShown);

        // save
        editor.apply();
    }

    public void resetMemory() {
        SharedPreferences.Editor editor = sharedPref.edit();

        // elem
        editor.putInt(KICKSTARTER_TIMES_SHOWN, 0);
        Variables.kickstarterTimesShown = 0;
        Log.d(TAG, "reset kickstarterTimesShown to mem - " + Variables.kickstarterTimesShown);

        // save
        editor.apply();

    }


}
