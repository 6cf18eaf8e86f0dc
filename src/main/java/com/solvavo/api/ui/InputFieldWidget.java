/*
 * Ties a script text box to a TextBoxWidget field. Script properties reach the field through
 * applyProperty, and typing comes back through a TextWatcher that writes "text" into the widget's
 * map and sends onTextChange. The settingText flag stops that event while applyProperty itself is
 * writing the text. The selection is mirrored in a thread-safe store: the field reports its
 * selection into it, setSelection writes to it at once and posts the real selection to the main
 * thread, and getSelection reads only the store.
 */
package com.solvavo.api.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.ui.StateStore;

/**
 * A text box (kony.ui.TextBox2): a TextBoxWidget field showing "text" and the "placeholder".
 * What the user types goes into "text" and sends onTextChange; the keyboard's done action sends
 * onDone; focus sends onBeginEditing and onEndEditing. setSelection(start, end) and
 * getSelection() select and read the selected range.
 */
public class InputFieldWidget extends LuaWidget {
    public static final String KEY_PLACEHOLDER = "placeholder";
    public static final String KEY_MAX_TEXT_LENGTH = "maxTextLength";
    public static final String KEY_SECURE_TEXT_ENTRY = "secureTextEntry";
    /**
     * The field's selection (startIndex, endIndex) as the field reports it, kept here so that the
     * script reads it without waiting for the main thread.
     */
    private final StateStore selection = new StateStore() {
        // A ConcurrentHashMap, since the field writes the selection on the main thread while the
        // script may read it from another thread.
        private final java.util.Map<String, Object> state = new java.util.concurrent.ConcurrentHashMap<String, Object>();

        @Override
        public void updateState(String key, Object value) {
            state.put(key, value);
        }

        @Override
        public Object getState(String key) {
            Object value = state.get(key);
            // A key never set reads as 0, so getSelection before any selection returns {0, 0}.
            return value == null ? 0 : value;
        }
    };
    /** True while the script's text is put into the field, so that it sends no onTextChange. */
    private boolean settingText;

    @Override
    public String getType() {
        return "TextBox2";
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    protected View createView() {
        TextBoxWidget box = new TextBoxWidget(KonyMain.getActContext(), 0);
        box.setSingleLineMode();
        box.setFillWidth(true);
        box.setFillHeight(true);
        box.attachView();
        // The field reports its selection into the store through this listener.
        box.setStateListener(selection);
        box.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The map is updated before the event is sent, so an onTextChange handler reads
                // the new text; script-set text is stored here too.
                map.put(ATTR_WIDGET_TEXT, s.toString());
                if (!settingText) {
                    FlexContainer.sendEvent(InputFieldWidget.this, "onTextChange");
                }
            }
        });
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                FlexContainer.sendEvent(InputFieldWidget.this, "onDone");
                // Returning false leaves the action unconsumed, so the keyboard's own handling of
                // it still runs after onDone.
                return false;
            }
        };
        box.setEditorActionListener(editorActionListener);
        box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FlexContainer.sendEvent(InputFieldWidget.this, hasFocus ? "onBeginEditing" : "onEndEditing");
            }
        });
        return box;
    }

    private TextBoxWidget box() {
        // Null until the view has been made.
        return (TextBoxWidget) widgetView;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        TextBoxWidget box = box();
        // Before the view exists, nothing more happens here.
        if (box == null) {
            return;
        }
        // Null or nil clears the text or placeholder to an empty string.
        boolean unset = value == null || value == LuaNil.nil;
        if (key.equals(ATTR_WIDGET_TEXT)) {
            settingText = true;
            try {
                box.setTextValue(unset ? "" : value.toString());
            } finally {
                settingText = false;
            }
        } else if (key.equals(KEY_PLACEHOLDER)) {
            box.setHint(unset ? "" : value.toString());
        } else if (key.equals(KEY_MAX_TEXT_LENGTH)) {
            // A number or numeric text is accepted; a value that does not convert to a number is
            // ignored, and a fraction is cut down to a whole number (10.9 gives 10).
            Object max = CommonUtil.convertType(value, CommonUtil.TYPE_NUMBER);
            if (max instanceof Double) {
                box.setMaxLength(((Double) max).intValue());
            }
        } else if (key.equals(KEY_SECURE_TEXT_ENTRY)) {
            // Only a value that converts to true masks the text; any other value unmasks it.
            box.setPasswordMasked(Boolean.TRUE.equals(CommonUtil.convertType(value, CommonUtil.TYPE_BOOLEAN)));
        }
    }

    @Override
    protected void applySkin(Skin skin) {
        if (box() != null) {
            // The same skin is used for the focused and the unfocused state.
            box().setUnfocusSkin(skin);
            box().setFocusSkin(skin);
            box().updateBackground();
        }
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("setSelection")) {
            final int start = intArg(args, 0, api);
            final int end = intArg(args, 1, api);
            final TextBoxWidget box = box();
            // Checked against the text in the map. For "hello" (length 5), (1, 3) and (5, 5) are
            // accepted, while (3, 1) and (0, 6) throw error 11001.
            int length = map.get(ATTR_WIDGET_TEXT) == null ? 0 : map.get(ATTR_WIDGET_TEXT).toString().length();
            if (start < 0 || end < start || end > length) {
                throw new LuaError(11001, "Error", "Invalid selection " + start + "-" + end + " of a text of " + length);
            }
            // The store is updated before the post, so a getSelection right after this returns the
            // new range even before the main thread has selected it.
            selection.updateState("startIndex", start);
            selection.updateState("endIndex", end);
            // Without a view the range is only stored.
            if (box != null) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        box.selectText(start, end);
                    }
                });
            }
            return null;
        }
        if (api.equals("getSelection")) {
            LuaTable range = new LuaTable();
            // The stored Numbers are turned into doubles for the script.
            range.setTable("startIndex", ((Number) selection.getState("startIndex")).doubleValue());
            range.setTable("endIndex", ((Number) selection.getState("endIndex")).doubleValue());
            return new Object[]{range};
        }
        return super.invokeApi(api, args);
    }

    /** The field's done action (onDone); the automation's submitText calls it. */
    public transient TextView.OnEditorActionListener editorActionListener;
}
