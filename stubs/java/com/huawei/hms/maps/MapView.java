/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The view of a map: it makes its HuaweiMap once created and passes taps on to it. */
public class MapView extends FrameLayout {
    private HuaweiMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedState) {
        map = new HuaweiMap(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The callback gets the map on the main thread, after the call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new HuaweiMap(this);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.tap((int) event.getX(), (int) event.getY());
        }
        return true;
    }
}
