package com.solvavo.apm;

/** A monitoring provider registered with KonyAPM: it gets the user id and every event. */
public interface IKonyAPMProvider {
    void setUserId(String userId);

    void sendEvent(KonyAPMEvent event);
}
