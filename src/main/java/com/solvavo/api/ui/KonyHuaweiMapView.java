/*
 * A Huawei map view with both standard Android view constructors, one for building in code and one
 * for layout inflation.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.hms.maps.MapView;

/** The map view of the "huaweimap" layout. */
public class KonyHuaweiMapView extends MapView {

    public KonyHuaweiMapView(Context context) {
        super(context);
    }

    /**
     * Inflation from a layout takes this one, passing the layout's attributes on to MapView.
     */
    public KonyHuaweiMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKonyMap(HuaweiMapWidget map) {
    }
}
