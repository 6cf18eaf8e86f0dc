/*
 * Holds the event-type names used by APM code, a global enabled flag and a lazily created listener
 * list. MetricsServiceObject sets the flag to true once it creates a metrics service.
 */
package com.solvavo.apm;

import java.util.ArrayList;

public final class KonyAPM {
    public static String formEntryEvent = "FormEntry";
    public static String formExitEvent = "FormExit";
    public static String touchEvent = "Touch";
    public static String serviceRequestEvent = "ServiceRequest";
    public static String serviceResponseEvent = "ServiceResponse";
    public static String gestureEvent = "Gesture";
    public static String orientationEvent = "Orientation";
    public static String errorEvent = "Error";
    public static String handledExceptionEvent = "HandledException";
    public static String crashEvent = "Crash";
    public static String customEvent = "Custom";
    public static String appTransitionEvent = "AppTransition";
    public static String appLoadEvent = "AppLoad";


    private static boolean enabled = false;
    static ArrayList<IKonyAPMProvider> listeners = null;

    public static boolean isEnabled(){
        return enabled;
    }
    static void setEnabled(boolean flag){
        enabled = flag;
    }
    /**
     * Null is ignored; the list is created on first use, and registering the same listener twice
     * keeps two entries, of which unregisterListener removes one.
     */
    public static void registerListener(IKonyAPMProvider listener)
    {
        if(listener == null)
            return;

        if(listeners == null)
            listeners = new ArrayList<IKonyAPMProvider>();

        listeners.add(listener);
    }

    public static void unregisterListener(IKonyAPMProvider listener){
        if(listener == null || listeners == null)
            return;

        listeners.remove(listener);
    }

    /**
     * Zero until the first registration creates the list.
     */
    public static int getListenerCount(){
        int count = 0;
        if(listeners != null)
            count =  listeners.size();

        return count;
    }
}
