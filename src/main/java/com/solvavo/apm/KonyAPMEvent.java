/*
 * Provides pooled APM event records. obtain takes an instance from a synchronized pool of up to
 * 30, or creates one, and stamps it with the current form id; the overloads also set the type
 * fields. recycle clears every field and hands the instance back, so callers must stop using it
 * afterwards.
 */
package com.solvavo.apm;

import androidx.core.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent  {
    public String eventType;
    public String subEventType;
    public String formId;
    public Object target;
    public String widgetId;
    public String metaData;
    public String flowTag;

    private KonyAPMEvent() { // Make the default constructor private
    }

    /**
     * Null when no main activity exists.
     */
    private static String getCurrentFormId(){
        String currentFormId = null;
        KonyMain mainAct = KonyMain.getActivityContext();
        if (mainAct!=null){
            currentFormId = mainAct.getCurrentFormId();
        }

        return currentFormId;
    }

    private static final Pools.SynchronizedPool<KonyAPMEvent> pool = new Pools.SynchronizedPool<KonyAPMEvent>(30);
    public static KonyAPMEvent obtain(){ /* Obtain an instance of this object */

        KonyAPMEvent eventObj = pool.acquire();
        if(eventObj == null)
            eventObj = new KonyAPMEvent();

        // Set on each obtain, so a pooled instance never keeps the form of its earlier use.
        eventObj.formId = getCurrentFormId();

        return eventObj;
    }

    public static KonyAPMEvent obtain(String eventType, String subEventType){
        KonyAPMEvent eventObj = obtain();
        eventObj.eventType = eventType;
        eventObj.subEventType = subEventType;

        return eventObj;
    }

    public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType){
        KonyAPMEvent eventObj = obtain();
        eventObj.widgetId = widgetId;
        eventObj.eventType = eventType;
        eventObj.subEventType = subEventType;

        return eventObj;
    }

    /**
     * Do not touch the instance after this call, since obtain may hand it out again. target is also
     * reset here.
     */
    public void recycle(){
        this.eventType = null;
        this.subEventType = null;
        this.formId = null;
        this.widgetId = null;
        this.flowTag = null;
        this.metaData = null;
        this.target = null;
        // When the pool already holds 30 instances, the released one is dropped.
        pool.release(this);
    }
}
