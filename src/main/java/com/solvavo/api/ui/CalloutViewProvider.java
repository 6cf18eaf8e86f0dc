package com.solvavo.api.ui;

/** Gives a map the callout view of a pin; the object also implements MapCallbacks.CalloutViewCallback. */
public interface CalloutViewProvider {
}
