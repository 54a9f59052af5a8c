// Stand-in for HMS Core (stubs/, not the SDK). The buoy is a small marked view over the activity's content.
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike HMS Core's floating window, this buoy is a TextView in the activity's content view, added
 * at most once.
 */
public class BuoyClient {
    public static final String BUOY_TAG = "hms_buoy";
    private final Activity activity;

    BuoyClient(Activity activity) {
        this.activity = activity;
    }

    public void showFloatWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.findViewWithTag(BUOY_TAG) == null) {
            TextView buoy = new TextView(activity);
            buoy.setTag(BUOY_TAG);
            buoy.setText("HMS");
            buoy.setTextColor(Color.WHITE);
            buoy.setBackgroundColor(0xFFC62828);
            content.addView(buoy, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    public void hideFloatWindow() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View buoy = content.findViewWithTag(BUOY_TAG);
        if (buoy != null) {
            content.removeView(buoy);
        }
    }
}
