package com.solvavo.api.ui;

/** A container view whose measured size is its content's size (widget data recording). */
public interface KonyContainerView {
}
