/*
 * Inflates info_dialog into one Dialog when constructed and afterwards only shows or dismisses it,
 * so the same instance can be shown again after its close button has dismissed it.
 */
package com.prideza.airbubblesinterface.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.prideza.airbubblesinterface.R;

/**
 * Explains the map's bubbles: the AQI ranges of the six categories in their colours.
 */
public class InfoDialog {

    private Dialog dialog;

    public InfoDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setTitle(R.string.info_title);
        dialog.setContentView(R.layout.info_dialog);
        // The button is looked up after setContentView, since the dialog has no views before that.
        Button btnInfoClose = dialog.findViewById(R.id.btnInfoClose);
        btnInfoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
