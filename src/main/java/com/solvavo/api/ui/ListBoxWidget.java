package com.solvavo.api.ui;

/** A list box widget, which widget data recording measures through its wrapper (none is made here). */
public interface ListBoxWidget {
}
