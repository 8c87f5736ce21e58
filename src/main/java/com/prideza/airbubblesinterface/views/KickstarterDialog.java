/*
 * Shows a promotional dialog at most three times, and only after the device clock passes a fixed
 * launch time in Unix seconds. The constructor loads the stored show count into Variables before
 * building the dialog, so show() can check the limit. Each successful show raises the count and
 * saves it through Preferences. One button opens a URL from resources, and the other dismisses the
 * dialog.
 */
package com.prideza.airbubblesinterface.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.prideza.airbubblesinterface.R;
import com.prideza.airbubblesinterface.storage.Preferences;
import com.prideza.airbubblesinterface.utils.Variables;

public class KickstarterDialog {

    private static final String TAG = "KickstarterDialog";

    // launch unix time, which is 14 November 2018 14:00 UTC
    private final static long launchUnixTime = 1542204000;

    private Dialog dialog;
    private ImageButton ibKickstarter, ibKickstarterClose;
    private Context context;
    private Preferences preferences;

    public KickstarterDialog(Context context) {
        this.context = context;
        this.preferences = new Preferences(context);
        preferences.readFromMemory();
        init();

    }

    private void init() {
        dialog = new Dialog(context, R.style.KickStarterTheme);

        dialog.setContentView(R.layout.kickstarter_dialog);

        ibKickstarter = dialog.findViewById(R.id.ibKickstarter);
        ibKickstarterClose = dialog.findViewById(R.id.ibKickstarterClose);

        ibKickstarter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebLink();
            }
        });

        ibKickstarterClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Hands the resource URL to whatever app handles ACTION_VIEW, usually a browser.
     */
    private void openWebLink() {
        String url = context.getResources().getString(R.string.kickstarter_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Does nothing if the date or count check fails or the dialog is already visible, so repeated
     * calls don't raise the count.
     */
    public void show() {

        if (displayConditionSatisfy()) {

            if (!dialog.isShowing()) {
                dialog.show();

                // increment number
                Variables.kickstarterTimesShown++;
                preferences.writeToMemory();

            }

        }


    }

    private boolean displayConditionSatisfy() {

        if (!doesDateSatisfy()) {
            return false;
        }

        // Counts of 0, 1 and 2 allow a show. The third show raises the count to 3, and after that
        // the dialog stays hidden until the stored value is reset.
        if (Variables.kickstarterTimesShown >= 3) {
            return false;
        }



        return true;
    }

    private boolean doesDateSatisfy() {

        // store the current device's unix time
        long currentUnixTime = System.currentTimeMillis() / 1000L;
        Log.d(TAG, "current Unix time - " + currentUnixTime);
        Log.d(TAG, "launch Unix time - " + launchUnixTime);


        if (currentUnixTime >= launchUnixTime) {
            Log.d(TAG, "launched");
        } else {
            Log.d(TAG, "not launched");
        }


        return (currentUnixTime >= launchUnixTime);

    }

    public void dismiss() {

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }


}
