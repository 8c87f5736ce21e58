package com.prideza.airbubblesinterface;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prideza.airbubblesinterface.maps.cn.MapsFragmentCn;
import com.prideza.airbubblesinterface.views.KickstarterDialog;

/**
 * Launcher: shows the map screen and offers the Kickstarter dialog.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a re-creation the fragment manager restores the map fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MapsFragmentCn())
                    .commit();
        }
        new KickstarterDialog(this).show();
    }
}
