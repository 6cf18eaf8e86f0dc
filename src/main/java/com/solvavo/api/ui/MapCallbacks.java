package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import android.view.View;

/** What a map view reports to its widget. */
public class MapCallbacks {
    public interface MapInitCallback {
        void onMapInit();
    }

    public interface MapLoadedCallback {
        void onMapLoaded();
    }

    public interface CalloutViewCallback {
        /** The view of a pin's callout data, or null for the default callout. */
        View getCalloutView(Object calloutData);
    }

    public interface PinCalloutClickCallback {
        void onCalloutClick(PinItem pin);
    }

    public interface PinSelectCallback {
        void onPinSelect(PinItem pin);
    }

    public interface MapClickCallback {
        void onMapClick(LuaTable location);
    }

    public interface MapIdleCallback {
        void onMapIdle(LuaTable bounds);
    }

    public interface AutomationRecorder {
        void record(HashMap<String, Object> metaData, Object extra);
    }
}
