package com.solvavo.api.ui;

/** A rich text widget, whose content size widget data recording writes (none is made here). */
public interface RichTextWidget {
}
