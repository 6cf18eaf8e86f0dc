package com.solvavo.api.ui;

/** A widget's view that sits in a wrapper layout, so its position adds the wrapper's (widget data recording). */
public interface KonyWrappedView {
}
