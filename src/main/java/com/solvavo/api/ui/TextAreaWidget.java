/*
 * Connects a script-configured, multi-line text input to a native TextBoxWidget view. The
 * constructors copy the basic, layout and platform-specific config tables into the inherited
 * property table. createNativeView later builds the view and replays those stored values onto it.
 * After that, setTable stores each change and applyProperty pushes it to the live view, but only
 * while the widget is in RESTORE state. The focus, text and keyboard listeners do not call script
 * callbacks directly; they post messages to the VM thread handler. cleanup saves or wipes the
 * text, releases the view and returns the widget to BACKUP state. When the text is marked
 * sensitive, it is held as RawBytes buffers instead of Strings, both in the table and in the view.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import app.ui.AppLifecycleLib;
import app.ui.ArEventListener;
import app.ui.AutomationManager;
import app.ui.SkinConverter;
import app.ui.WidgetConfigProvider;
import app.ui.WidgetRowData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All widget state lives in the inherited list/map property table. The native textBox exists only
 * between createNativeView and cleanup, and widgetState (RESTORE versus BACKUP) records which
 * phase applies. Most methods that touch the view check that state first.
 */
public class TextAreaWidget extends LuaWidget
{

    private static String TAG = "LuaTextArea2";
    /**
     * Incoming keys are interned and then compared with ==. This works because these constants are
     * initialised from string literals, which Java interns. Reassigning one of these non-final
     * fields to a computed string would silently break every such comparison.
     */
    public static String KEY_TEXT = "text";
    public static String KEY_MAX_TEXT_LENGTH = "maxTextLength";
    public static String KEY_TEXT_INPUT_MODE = "textInputMode";
    public static String KEY_PLACEHOLDER = "placeholder";
    public static String KEY_KEYBOARD_STYLE = "keyBoardStyle";
    public static String KEY_SECURE_TEXT_ENTRY = "secureTextEntry";
    public static String KEY_AUTO_CAPITALIZE = "autoCapitalize";
    public static String KEY_ON_DONE = "onDone";
    public static String KEY_ON_TEXT_CHANGE = "onTextChange";
    public static String KEY_NUMBER_OF_VISIBLE_LINES = "numberOfVisibleLines";
    public static String KEY_CONTENT_ALIGNMENT = "contentAlignment";
    public static String KEY_SET_IMPORTANT_FOR_AUTOFILL = "setImportantForAutofill";
    public static String KEY_AUTO_RESIZE = "autoResize";
    public static String KEY_PLACEHOLDER_SKIN = "placeholderSkin";
    public static String KEY_ON_BEGIN_EDITING = "onBeginEditing";
    public static String KEY_ON_END_EDITING = "onEndEditing";
    public static String KEY_AUTO_SUGGESTIONS = "autoSuggestions";
    public static String KEY_RESTRICT_CHARACTERS_SET = "restrictCharactersSet";
    public static String KEY_IS_SENSITIVE_TEXT = "isSensitiveText";
    public static String KEY_TEXT_CONTENT_TYPE = "textContentType";
    public static String KEY_TEXT_COPYABLE = "textCopyable";
    public static String KEY_ON_KEYBOARD_WILL_SHOW = "onKeyboardWillShow";
    public static String KEY_ON_KEYBOARD_DID_SHOW = "onKeyboardDidShow";
    public static String KEY_ON_KEYBOARD_WILL_HIDE = "onKeyboardWillHide";
    public static String KEY_ON_KEYBOARD_DID_HIDE = "onKeyboardDidHide";
    public static String KEY_ON_BACK_KEY_PRESS = "onBackKeyPress";

    /**
     * Builds the widget from a single property table, paired with the text-area config supplied by
     * WidgetConfigProvider.
     */
    public TextAreaWidget(LuaTable propertyConfig) {
        super(propertyConfig, WidgetConfigProvider.getTextAreaConfig());
    }

    /**
     * Native view holder. It is null until createNativeView runs and null again after cleanup, so
     * any code that dereferences it must run in RESTORE state.
     */
    private TextBoxWidget textBox = null;
    /**
     * Holds the script callbacks captured in createNativeView or applyProperty. The listeners
     * below read these fields, not the property table, at event time.
     */
    private Object onTextChangeCallback;
    /**
     * Both of these are set together through setWidgetInSegUIDataChageListener. onTextChanged
     * notifies the listener only when both are non-null and the parent is a flex container.
     */
    private ArEventListener segDataChangeListener;
    private WidgetRowData segDataChangeHolder;
    private Object onDoneCallback = null;
    private Object onBeginEditingCallback = null;
    private Object onEndEditingCallback = null;
    private LuaTable basicConfig;
    private LuaTable layoutConfig;
    private LuaTable pspConfig;
    /**
     * setTextInputMode compares these mode strings by identity after interning the incoming value.
     * The one exception is datetime, which is matched ignoring case.
     */
    public static String MODE_PASSWORD = "P";
    public static String MODE_NUMBER = "N";
    public static String MODE_ALPHA = "A";
    public static String MODE_DATETIME = "datetime";
    /**
     * Set from isSensitiveText. When true, the text is kept as RawBytes instead of a String, both
     * in the table and in secureTextBytes.
     */
    private boolean isSecureText = false;
    /**
     * This buffer is reused across edits and programmatic String sets. cleanup clears it and then
     * drops the reference.
     */
    private RawBytes secureTextBytes;
    /**
     * A separate buffer that is passed to the row data-change listener, so that listener never
     * receives secureTextBytes itself.
     */
    private RawBytes secureTextBytesCopy;

    /**
     * Callback for keyboard
     */
    private Object keyboardWillShowCallback, keyboardDidShowCallback, keyboardWillHideCallback, keyboardDidHideCallback, backKeyPressCallback;

    /**
     * Extended Widget
     * */
    public TextAreaWidget(TextAreaWidget referanceTextArea){
        // The base starts empty, then list and map are copied into new Vector and Hashtable
        // containers that hold the same element references. Callback fields, config tables, secure
        // buffers and the native view are not carried over; copyProperties in createClone supplies
        // the rest.
        super();
        list = new Vector<>(referanceTextArea.list);
        map = new Hashtable<>(referanceTextArea.map);
        retainContentAlignment = referanceTextArea.retainContentAlignment;
        isSecureText = referanceTextArea.isSecureText;
    }
    /**
     * @params basicConfig, layoutConfig, pspConfig
     */
    public TextAreaWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // Sizes the base table from the combined entry counts of the three config tables, counting
        // a null table as zero entries.
        super(0,(basicConfig == null ? 0 : basicConfig.map.size())
                + (layoutConfig == null ? 0 : layoutConfig.map.size())
                + (pspConfig == null ? 0 : pspConfig.map.size()), 1.0f, true);
        Object param = null;
        this.basicConfig = basicConfig;
        this.layoutConfig = layoutConfig;
        this.pspConfig = pspConfig;
        /**
         * Platform specific properties processing
         * */
        if (pspConfig != null) {
            // Each platform-specific key is copied only when present. Absent keys stay unset, so
            // later reads return LuaNil.nil and createNativeView skips them.
            if ((param = pspConfig.getTable(KEY_PLACEHOLDER_SKIN)) != LuaNil.nil)
                super.setTable(KEY_PLACEHOLDER_SKIN, param);
            if ((param = pspConfig.getTable(KEY_ON_BEGIN_EDITING)) != LuaNil.nil)
                super.setTable(KEY_ON_BEGIN_EDITING, param);
            if ((param = pspConfig.getTable(KEY_ON_END_EDITING)) != LuaNil.nil)
                super.setTable(KEY_ON_END_EDITING, param);
            if ((param = pspConfig.getTable(KEY_AUTO_SUGGESTIONS)) != LuaNil.nil)
                super.setTable(KEY_AUTO_SUGGESTIONS, param);
            if ((param = pspConfig.getTable(KEY_ON_KEYBOARD_DID_HIDE)) != LuaNil.nil)
                super.setTable(KEY_ON_KEYBOARD_DID_HIDE, param);
            if ((param = pspConfig.getTable(KEY_ON_KEYBOARD_WILL_HIDE)) != LuaNil.nil)
                super.setTable(KEY_ON_KEYBOARD_WILL_HIDE, param);
            if ((param = pspConfig.getTable(KEY_ON_KEYBOARD_DID_SHOW)) != LuaNil.nil)
                super.setTable(KEY_ON_KEYBOARD_DID_SHOW, param);
            if ((param = pspConfig.getTable(KEY_ON_KEYBOARD_WILL_SHOW)) != LuaNil.nil)
                super.setTable(KEY_ON_KEYBOARD_WILL_SHOW, param);
            if ((param = pspConfig.getTable(KEY_ON_BACK_KEY_PRESS)) != LuaNil.nil)
                super.setTable(KEY_ON_BACK_KEY_PRESS, param);
            if ((param = pspConfig.getTable(KEY_TEXT_CONTENT_TYPE)) != LuaNil.nil)
                super.setTable(KEY_TEXT_CONTENT_TYPE, param);
            if ((param = pspConfig.getTable(KEY_TEXT_COPYABLE)) != LuaNil.nil)
                super.setTable(KEY_TEXT_COPYABLE, param);


        } else {
            // Replaces only the local null with an empty table, so that init and the
            // platform-specific attribute both receive a table. The pspConfig field assigned above
            // still holds null.
            pspConfig = new LuaTable(0,0);
        }
        // basicConfig is dereferenced here unconditionally, so it must not be null even though the
        // size calculation above tolerates null. The widget id is stored before init runs.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, basicConfig.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(basicConfig, layoutConfig, pspConfig);
        /**
         * Basic properties processing
         * */
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_SKIN)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_SKIN, param);
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, param);
        if ((param = basicConfig.getTable(KEY_TEXT)) != LuaNil.nil)
            super.setTable(KEY_TEXT, param);
        if ((param = basicConfig.getTable(KEY_MAX_TEXT_LENGTH)) != LuaNil.nil)
            super.setTable(KEY_MAX_TEXT_LENGTH, param);
        // When no mode is given, "A" is stored; setTextInputMode later maps it to native input
        // mode 2.
        if ((param = basicConfig.getTable(KEY_TEXT_INPUT_MODE)) != LuaNil.nil)
            super.setTable(KEY_TEXT_INPUT_MODE, param);
        else
            super.setTable(KEY_TEXT_INPUT_MODE, "A");
        if ((param = basicConfig.getTable(KEY_KEYBOARD_STYLE)) != LuaNil.nil)
            super.setTable(KEY_KEYBOARD_STYLE, param);
        // Visibility defaults to true, so createNativeView always finds a Boolean to apply.
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, param);
        else
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
        if ((param = basicConfig.getTable(KEY_SECURE_TEXT_ENTRY)) != LuaNil.nil)
            super.setTable(KEY_SECURE_TEXT_ENTRY, param);
        if ((param = basicConfig.getTable(KEY_ON_DONE)) != LuaNil.nil)
            super.setTable(KEY_ON_DONE, param);
        if ((param = basicConfig.getTable(KEY_ON_TEXT_CHANGE)) != LuaNil.nil)
            super.setTable(KEY_ON_TEXT_CHANGE, param);
        if ((param = basicConfig.getTable(KEY_NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil)
            super.setTable(KEY_NUMBER_OF_VISIBLE_LINES         , param);
        if ((param = basicConfig.getTable(KEY_AUTO_RESIZE)) != LuaNil.nil)
            super.setTable(KEY_AUTO_RESIZE         , param);
        if ((param = basicConfig.getTable(KEY_AUTO_CAPITALIZE)) != LuaNil.nil)
            super.setTable(KEY_AUTO_CAPITALIZE, param);
        if ((param = basicConfig.getTable(KEY_PLACEHOLDER)) != LuaNil.nil)
            super.setTable(KEY_PLACEHOLDER, param);
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, param);
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_SHADOW_DEPTH)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_SHADOW_DEPTH, param);
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_SHADOW_TYPE)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_SHADOW_TYPE, param);
        if ((param = basicConfig.getTable(KEY_RESTRICT_CHARACTERS_SET)) != LuaNil.nil)
            super.setTable(KEY_RESTRICT_CHARACTERS_SET, param);
        if ((param = basicConfig.getTable(LuaWidget.ATTR_WIDGET_ENABLE)) != LuaNil.nil)
            super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, param);


        // This runs after text was copied. If the flag converts to true and the text is a String,
        // the stored String is overwritten with a RawBytes built from its characters. For example,
        // isSensitiveText true with text "abc" leaves a RawBytes over a, b, c under text, also
        // held in secureTextBytes.
        if ((param = basicConfig.getTable(KEY_IS_SENSITIVE_TEXT)) != LuaNil.nil) {
            super.setTable(KEY_IS_SENSITIVE_TEXT, param);
            // If conversion yields null, isSecureText stays false, even though the raw flag value
            // remains stored in the table.
            param = CommonUtil.convertToType(param, 0);
            if (param != null)
                isSecureText = (Boolean) param;
            Object text = basicConfig.getTable(KEY_TEXT);
            if (isSecureText && text instanceof String) {
                String str = (String) text;
                char[] buffer = str.toCharArray();
                secureTextBytes = new RawBytes(buffer, 1007, 0L);
                super.setTable(KEY_TEXT, secureTextBytes);
            }
        }
        if ((param = basicConfig.getTable(KEY_SET_IMPORTANT_FOR_AUTOFILL)) != LuaNil.nil)
            super.setTable(KEY_SET_IMPORTANT_FOR_AUTOFILL, param);

        /**
         * Layout properties processing
         * */
        if (layoutConfig != null) {
            // Layout keys are copied only when a layout table was given. A null layoutConfig
            // simply leaves all of them unset.
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_ALIGNMENT, param);
            if ((param = layoutConfig.getTable(KEY_CONTENT_ALIGNMENT)) != LuaNil.nil)
                super.setTable(KEY_CONTENT_ALIGNMENT, param);
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_PADDING)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_PADDING, param);
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_MARGIN)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN, param);
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, param);
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, param);
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, param);
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_HEXPAND)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_HEXPAND, param);
        }
        // Stores the platform-specific table, which is the empty replacement when none was passed.
        super.setTable(LuaWidget.ATTR_WIDGET_PLATFORMSPECIFIC, pspConfig);
    }

    /**
     * This listener is attached to the native view only while at least one keyboard callback field
     * is non-null. Each event maps to one field plus a label that dispatchCallback uses for
     * logging and flags.
     */
    private TextBoxWidget.KeyboardCallbacks keyboardListener = new TextBoxWidget.KeyboardCallbacks() {

        // Posts the callback to the VM thread instead of calling it inline. Any value that is not
        // a Function, including LuaNil.nil left after a property is cleared, is logged and
        // dropped.
        private void dispatchCallback(Object funtion, String functionType) {
            if (!(funtion instanceof Function)) {
                KonyApplication.getLogger().log(0, TAG, functionType + " callback is not a function instance");
                return;
            } else {
                KonyApplication.getLogger().log(0, TAG, "raised keyboard callback " + functionType);
                Message msg = Message.obtain();
                // The Bundle carries this widget as the only argument. keepVKBOpen is added only
                // for the two open events, matched by their label strings, so renaming a label
                // passed below changes this behaviour.
                msg.what = 1;
                msg.obj = funtion;
                Bundle extras = new Bundle(1);
                extras.putSerializable("key0", TextAreaWidget.this);
                extras.putSerializable("hideProgress", true);
                if(functionType.equals("about to open") || functionType.equals("opened"))
                    extras.putSerializable("keepVKBOpen", true);
                msg.setData(extras);
                KonyMain.getVmThreadHandler().sendMessage(msg);
            }
        }

        /**
         * Function to handle Keyboard open alert callback.
         *
         */
        @Override
        public void onKeyboardOpen() {
            dispatchCallback(keyboardWillShowCallback, "about to open");
        }

        /**
         * Function to handle Keyboard open event callback.
         */
        @Override
        public void onEditStart() {
            dispatchCallback(keyboardDidShowCallback, "opened");
        }

        /**
         * Function to handle Keyboard dismiss alert callback.
         */
        @Override
        public void onKeyboardDismissStart() {
            dispatchCallback(keyboardWillHideCallback, "about to close");
        }

        /**
         * Function to handle Keyboard dismiss event callback.
         */
        @Override
        public void onKeyboardClose() {
            dispatchCallback(keyboardDidHideCallback, "closed");
        }

        /**
         * Function to handle Back key press event on Keyboard callback.
         */
        @Override
        public void onBackPressed() {
            dispatchCallback(backKeyPressCallback, "back key pressed");
        }
    };

    /**
     * Dispatches onBeginEditing when focus is gained and onEndEditing when it is lost. It is
     * installed only when the view has no focus listener yet.
     */
    private View.OnFocusChangeListener editFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            LuaTable rowinfo = null;
            // The row context is fetched once, before the branch, and only when a provider exists
            // and at least one editing callback is set. Either branch then reuses it.
            if (rowInfoProvider !=null && ((onBeginEditingCallback != LuaNil.nil && onBeginEditingCallback != null)
                    || (onEndEditingCallback != LuaNil.nil && onEndEditingCallback != null))) {
                rowinfo = rowInfoProvider.getRowContext(textBox, rowData, true);
            }

            if (hasFocus) {
                if (onBeginEditingCallback != LuaNil.nil && onBeginEditingCallback != null) {
                    Message msg = Message.obtain();
                    // The widget goes in key0 and the row context, when present, in key1. The
                    // hideProgress and keepVKBOpen flags travel in the same Bundle to the VM
                    // thread handler.
                    msg.what = 7;
                    msg.obj = onBeginEditingCallback;
                    Bundle extras = new Bundle(4);
                    extras.putSerializable("key0", TextAreaWidget.this);
                    if (rowinfo != null)
                        extras.putSerializable("key1", rowinfo);
                    extras.putSerializable("hideProgress", true);
                    extras.putSerializable("keepVKBOpen", true);

                    msg.setData(extras);
                    KonyMain.getActContext();
                    KonyMain.getVmThreadHandler().sendMessage(msg);
                }
            } else {
                if (onEndEditingCallback != LuaNil.nil && onEndEditingCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = onEndEditingCallback;
                    Bundle extras = new Bundle(4);
                    extras.putSerializable("key0", TextAreaWidget.this);
                    if (rowinfo != null)
                        extras.putSerializable("key1", rowinfo);
                    extras.putSerializable("hideProgress", true);
                    extras.putSerializable("keepVKBOpen", true);

                    msg.setData(extras);
                    KonyMain.getActContext();
                    KonyMain.getVmThreadHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * This watcher is registered only after createNativeView applies the initial text.
     * applyProperty removes it around programmatic text updates, so those updates do not run its
     * onTextChanged.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cleared below for the one text-change event that follows a focus-handled restore.
            // This suppresses only the script callback; the table update and listener notification
            // still happen.
            boolean invokeOnTextChange = true;
            Editable mEditable = null;

            // Writes the map directly rather than through setTable. The new text is recorded
            // without being sent back through applyProperty to the view that produced it.
            if (!isSecureText) {
                KonyApplication.getLogger().log(0, TAG, "onTextChanged new string" + s.toString());
                map.put(KEY_TEXT, new String(s.toString()));
            } else {
                // The secure path reads the Editable from the edit view and copies it into the
                // reused secureTextBytes, creating that buffer on the first edit. mEditable stays
                // null on the plain path and is read only by secure-path code below.
                EditText editText = (EditText) textBox.getEditView();
                mEditable = editText.getText();
                if (secureTextBytes != null) {
                    TextBytesUtil.copyFromEditable(secureTextBytes, mEditable);
                } else {
                    char[] charBuffer = TextBytesUtil.toChars(mEditable);
                    secureTextBytes = new RawBytes(charBuffer, 1007, 0L);
                }
                map.put(KEY_TEXT, secureTextBytes);
            }

            // Flex-parented widgets also send the new text to the row data-change listener as a
            // one-entry table. For sensitive text this is secureTextBytesCopy, created through
            // KonyJSVM on first use, rather than the widget's own buffer.
            if (isParentTypeFlex() && segDataChangeListener != null && segDataChangeHolder != null) {
                LuaTable propVal = new LuaTable();
                if (isSecureText) {
                    if (secureTextBytesCopy != null) {
                        TextBytesUtil.copyFromEditable(secureTextBytesCopy, mEditable);
                    } else {
                        char[] charBuffer = TextBytesUtil.toChars(mEditable);
                        secureTextBytesCopy = (RawBytes) KonyJSVM.createJSObject("kony.types.RawBytes",
                                new Object[] { charBuffer });
                    }
                    propVal.setTable(KEY_TEXT, secureTextBytesCopy);
                } else {
                    propVal.setTable(KEY_TEXT, new String(s.toString()));
                }
                segDataChangeListener.handleSceneEvent(TextAreaWidget.this, segDataChangeHolder, propVal);
            }
            LuaTable rowinfo = null;
            // The row context is fetched whenever a provider exists, because both the automation
            // recorder and the onTextChange message below use it.
            if (rowInfoProvider != null) {
                rowinfo = rowInfoProvider.getRowContext(textBox, rowData, true);
            }

            // In automation record mode, each change is logged as an enterText action carrying the
            // full current text as metadata. A JSONException only prints a stack trace, and the
            // action is still recorded.
            if (KonyApplication.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
                HashMap<String, Object> elementProperties = new HashMap<>();
                elementProperties.put("widgetType", "textarea");
                elementProperties.put("ActionType", "enterText");
                JSONObject metaData = new JSONObject();
                try {
                    metaData.put("text", s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                elementProperties.put("metadata", metaData);
                KonyApplication.getAutomationManager().recordAction(elementProperties, TextAreaWidget.this, rowinfo, null);
            }

            /**
             * Some devices report a text change after screen rotation; the focus handled flag
             * skips the callback for that event.
             */
            if (textBox.focusHandled && count == before) {
                // The flag is consumed on its first match. An event whose replaced and inserted
                // lengths are equal, for example before=5 and count=5, resets focusHandled and
                // suppresses just that one callback.
                textBox.focusHandled = false;
                invokeOnTextChange = false;
            }

            // onTextChange receives the widget (key0) and the current text as a String (key1),
            // plus the row context as key2 when available.
            if (onTextChangeCallback != null && invokeOnTextChange) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = onTextChangeCallback;
                Bundle extras = new Bundle(5);
                extras.putSerializable("key0", TextAreaWidget.this);
                extras.putSerializable("key1", s.toString());
                if (rowinfo != null)
                    extras.putSerializable("key2", rowinfo);
                extras.putSerializable("hideProgress", true);
                extras.putSerializable("keepVKBOpen", true);

                msg.setData(extras);
                KonyMain.getVmThreadHandler().sendMessage(msg);
            }
        }
    };

    /**
     * Fires onDone only when the view loses focus; gaining focus does nothing. It is installed
     * whenever onDone is set, regardless of any listener already present.
     */
    public View.OnFocusChangeListener doneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (onDoneCallback != LuaNil.nil) {
                    LuaTable rowinfo = null;
                    if (rowInfoProvider != null) {
                        // Row context is looked up at the moment focus is lost, so it reflects the
                        // row the view belongs to at that time.
                        rowinfo = rowInfoProvider.getRowContext(textBox, rowData, true);
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = onDoneCallback;
                    Bundle extras = new Bundle(2);
                    extras.putSerializable("key0", TextAreaWidget.this);
                    if (rowinfo != null)
                        extras.putSerializable("key1", rowinfo);
                    msg.setData(extras);
                    KonyMain.getActContext();
                    KonyMain.getVmThreadHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * Builds the native multi-line view and replays every stored property onto it, then switches
     * the widget to RESTORE. getWidget calls this whenever the state is BACKUP, so it also
     * rebuilds the view after cleanup.
     */
    private void createNativeView() {
        textBox = new TextBoxWidget(KonyMain.getActContext(), 0);
        ((TextBoxWidget) textBox).setMultiLine();
        Skin tempSkin;
        Object param = null;

        // When no skin resolves, null is passed explicitly so the unfocused state carries no skin.
        tempSkin = getSkin();

        if (tempSkin != null) {
            textBox.setUnfocusSkin(tempSkin);
        }else{
            textBox.setUnfocusSkin((Skin)null);
        }

        // When focus-state properties are a table, they are applied onto a clone of the focus
        // skin. The result is used if any property changed it or a base focus skin existed, so an
        // empty property table with no focus skin sets nothing.
        param = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES);
        if(param instanceof LuaTable){
            Skin focusSkin = SkinConverter.toSkin(super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN));
            Skin applyFocusSkin = getClonedSkin(focusSkin);
            boolean changedFocusSkin = SkinConverter.applySkinProperties(applyFocusSkin, (LuaTable)param);
            if(changedFocusSkin || focusSkin != null)
                textBox.setFocusSkin(applyFocusSkin);
        }else if ((param = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            tempSkin = SkinConverter.toSkin(param);
            if (tempSkin != null)
                textBox.setFocusSkin(tempSkin);
        }

        // A value that fails Boolean conversion falls back to true, which keeps the text
        // selectable.
        if ((param = super.getTable(KEY_TEXT_COPYABLE)) != LuaNil.nil) {
            boolean isTextCopyable = (Boolean) CommonUtil.convertToType(param, 0, true);
            ((TextBoxWidget) textBox).setSelectable(isTextCopyable);
        }

        // A String is set as is. RawBytes goes in as a CharSequence for sensitive text, or as
        // decoded text otherwise. Any other type, such as a number, is set through toString.
        if ((param = super.getTable(KEY_TEXT)) != LuaNil.nil) {
            if (param instanceof String)
                ((TextBoxWidget) textBox).setTextValue((String) param);
            else if(param instanceof RawBytes) {
                if (isSecureText) {
                    ((TextBoxWidget) textBox).setTextChars(TextBytesUtil.toCharSequence((RawBytes) param));
                } else {
                    ((TextBoxWidget) textBox).setTextValue(TextBytesUtil.toText((RawBytes) param));
                }
            } else
                ((TextBoxWidget) textBox).setTextValue(param.toString());
        }
        // maxTextLength must be stored as a Double. intValue truncates it, so 10.7 gives a limit
        // of 10.
        if ((param = super.getTable(KEY_MAX_TEXT_LENGTH)) != LuaNil.nil)
            ((TextBoxWidget) textBox).setMaxLength(((Double) param).intValue());
        if ((param = super.getTable(KEY_TEXT_INPUT_MODE)) != LuaNil.nil)
            setTextInputMode(param);
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean visibility = ((Boolean) param).booleanValue();
            ((TextBoxWidget) textBox).setVisibilityFlag(toViewVisibility(visibility));
        }
        // Fill width is enabled only when the container weight is positive and hExpand is true. A
        // weight of 0 or an absent weight leaves fill width off even if hExpand is set, whereas
        // vertical fill depends only on vExpand.
        int weight = 0;

        setFlexLayoutParams();
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil)
            weight = ((Double) param).intValue();
        if (weight > 0)
            if ((param = super.getTable(LuaWidget.ATTR_WIDGET_HEXPAND)) != LuaNil.nil && (Boolean) param)
                ((TextBoxWidget) textBox).setFillWidth(true);
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_VEXPAND)) != LuaNil.nil && (Boolean) param)
            ((TextBoxWidget) textBox).setFillHeight(true);
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil)
            setWidgetAlignment(param);
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN)) != LuaNil.nil)
            ((TextBoxWidget) textBox).setMargin(convertMarginsToPixels(param, parentWidget));
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_PADDING)) != LuaNil.nil)
            ((TextBoxWidget) textBox).setPadding(convertPaddingToPixels(param, parentWidget));
        if ((param = super.getTable(KEY_PLACEHOLDER)) != LuaNil.nil)
            setPlaceholder(param);
        // doneFocusListener is installed here, before the editing callbacks are read. That matters
        // for the listener check further down.
        if ((param = super.getTable(KEY_ON_DONE)) != LuaNil.nil) {
            onDoneCallback = param;
            ((TextBoxWidget) textBox).setOnFocusChangeListener(doneFocusListener);
        }
        if ((param = super.getTable(KEY_KEYBOARD_STYLE)) != LuaNil.nil) {
            int keyBoardStyle = ((Double) param).intValue();
            ((TextBoxWidget) textBox).applyInputStyle(keyBoardStyle);
        }
        if ((param = super.getTable(KEY_AUTO_CAPITALIZE)) != LuaNil.nil) {
            int autoCapitalize = ((Double) param).intValue();
            ((TextBoxWidget) textBox).toggleInputFlag(autoCapitalize);
        }
        if ((param = super.getTable(KEY_AUTO_SUGGESTIONS)) != LuaNil.nil) {
            ((TextBoxWidget) textBox).setInputEnabled(((Boolean) param).booleanValue());
        }
        // When secureTextEntry is true, password mode replaces whatever textInputMode applied
        // above. When it is false, the earlier mode stays.
        if ((param = super.getTable(KEY_SECURE_TEXT_ENTRY)) != LuaNil.nil) {
            if ((Boolean) param) {
                setTextInputMode(MODE_PASSWORD);
            }
        }
        if ((param = super.getTable(KEY_ON_TEXT_CHANGE)) != LuaNil.nil) {
            onTextChangeCallback = param;
        }
        // A value that cannot be converted to a number falls back to 4 minimum lines.
        if ((param = super.getTable(KEY_NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil) {
            Double defaultNumberOfLines = 4.0;
            int numberOfLines = ((Double) CommonUtil.convertToType(param, 1, defaultNumberOfLines)).intValue();
            ((TextBoxWidget) textBox).setMinLines(numberOfLines);
        }
        // Values 1 to 9 read as a 3x3 grid, row by row from the top-left, after the RTL swap. For
        // example, 3 gives top-right and 7 bottom-left, and anything else centres the text. The
        // same mapping is repeated in applyProperty, so the two must change together.
        if ((param = super.getTable(KEY_CONTENT_ALIGNMENT)) != LuaNil.nil) {
            int gravity = ((Double) param).intValue();
            gravity = swapContentAlignmentForRTL(gravity);
            switch (gravity) {
                case 1:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.TOP | Gravity.LEFT);
                    break;
                case 2:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case 3:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.TOP | Gravity.RIGHT);
                    break;
                case 4:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case 5:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER);
                    break;
                case 6:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 7:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case 8:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                default:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER);
                    break;

            }
        }
        if ((param = super.getTable(KEY_ON_BEGIN_EDITING)) != LuaNil.nil) {
            onBeginEditingCallback = param;
        }
        if ((param = super.getTable(KEY_ON_END_EDITING)) != LuaNil.nil) {
            onEndEditingCallback = param;
        }

        // editFocusListener is added only when no focus listener exists. If onDone was set above,
        // doneFocusListener is already present and the begin/end editing listener is not installed
        // here.
        if (((onBeginEditingCallback != null && onBeginEditingCallback != LuaNil.nil)
                || (onEndEditingCallback != null && onEndEditingCallback != LuaNil.nil))
                && ((LinearLayout) textBox).getOnFocusChangeListener() == null)
            ((TextBoxWidget) textBox).setOnFocusChangeListener(editFocusListener);
        // The hint is built from the accessibility config together with the text already set on
        // the view, so it must run after the text step.
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil
                && param instanceof LuaTable) {
            ((TextBoxWidget) textBox).setAccessibilityHint(
                    buildAccessibilityText((LuaTable) param, ((TextBoxWidget) textBox).getTextString()));
        }
        // The character set is cast to String, so any other stored type fails here.
        if ((param = super.getTable(KEY_RESTRICT_CHARACTERS_SET)) != LuaNil.nil) {
            ((TextBoxWidget) textBox).setAllowedCharacters((String) param);
        }

        if ((param = super.getTable(KEY_TEXT_CONTENT_TYPE)) != LuaNil.nil)
            setContentType(param);
        if ((param = super.getTable(KEY_SET_IMPORTANT_FOR_AUTOFILL)) != LuaNil.nil)
            setAutofillHint(param);

        if ((param = super.getTable(KEY_AUTO_RESIZE)) != LuaNil.nil) {
            final boolean defaultAutoResizeValue = false;
            // A value that fails Boolean conversion falls back to false, leaving auto-height off.
            boolean autoSize = ((Boolean) CommonUtil.convertToType(param, 0, defaultAutoResizeValue)).booleanValue();

            ((TextBoxWidget) textBox).setAutoHeight(autoSize);
        }
        // Only with automation enabled is the cursor visibility taken from the app-level
        // inputCursorVisible property. An unconvertible or nil value leaves the cursor unchanged.
        if (KonyApplication.automationEnabled) {
            Object combineTextCursorVisibility = AppLifecycleLib.getProperty("inputCursorVisible");
            combineTextCursorVisibility = CommonUtil.convertToType(combineTextCursorVisibility, 0);
            if (combineTextCursorVisibility != null && combineTextCursorVisibility != LuaNil.nil) {
                ((TextBoxWidget) textBox).setCursorShown((Boolean) combineTextCursorVisibility);
            }
        }
        // The watcher is attached only after the initial text has been applied, so building the
        // view does not raise onTextChange.
        textBox.addTextWatcher(textWatcher);
        // RESTORE is set before setEnabled and setWeight because both only touch the view in
        // RESTORE state. Moving this line later would make those calls update nothing but the
        // table.
        widgetState = LuaWidget.KONY_WIDGET_RESTORE;
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            boolean val = ((Boolean) param).booleanValue();
            setEnabled(val);
        }
        if (weightSet)
            setWeight();
        // Widget events are attached after the view and state are ready. In id mode, the edit view
        // itself receives the widget id.
        setWidgetEvents();
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(((TextBoxWidget) textBox).getEditView());
        }
        // Keyboard callbacks
        if ((param = super.getTable(KEY_ON_KEYBOARD_DID_HIDE)) != LuaNil.nil) {
            keyboardDidHideCallback = param;
        }
        if ((param = super.getTable(KEY_ON_KEYBOARD_WILL_HIDE)) != LuaNil.nil) {
            keyboardWillHideCallback = param;
        }
        if ((param = super.getTable(KEY_ON_KEYBOARD_DID_SHOW)) != LuaNil.nil) {
            keyboardDidShowCallback = param;
        }
        if ((param = super.getTable(KEY_ON_KEYBOARD_WILL_SHOW)) != LuaNil.nil) {
            keyboardWillShowCallback = param;
        }
        if ((param = super.getTable(KEY_ON_BACK_KEY_PRESS)) != LuaNil.nil) {
            backKeyPressCallback = param;
        }
        // The keyboard fields may already hold values that setTable stored before the view
        // existed. The listener is attached if any of them is non-null.
        if (keyboardWillShowCallback != null || keyboardDidShowCallback != null || keyboardWillHideCallback != null
                || keyboardDidHideCallback != null || backKeyPressCallback != null) {
            ((TextBoxWidget) textBox).setKeyboardCallbacks(keyboardListener);
        }

    }

    /**
     * Looks up the placeholder skin, if any, and hands both the text and the skin to
     * applyPlaceholder.
     */
    private void setPlaceholder(Object placeHolderText) {
        Object param = null;
        Skin placeHolderSkin = null;

        if ((param = super.getTable(KEY_PLACEHOLDER_SKIN)) != LuaNil.nil) {
            placeHolderSkin = SkinConverter.toSkin(param);
        }

        applyPlaceholder(placeHolderText, placeHolderSkin);
    }

    /**
     * The hint size and colour default to the widget skin, or to a fresh Skin when none is set,
     * and a placeholder skin overrides both. A null placeholder skin is still passed on, so a
     * previously applied one is cleared.
     */
    private void applyPlaceholder(Object placeHolderText, Skin placeHolderSkin) {
        Skin currentSkin = getSkin();
        Skin textViewSkin = currentSkin != null ? currentSkin : new Skin();
        float placeHolderFontSize = textViewSkin.getFontSize();

        int placeholderFontColor = textViewSkin.getFontColor();

        if (placeHolderSkin != null) {
            textBox.applyPlaceHolderSkin(placeHolderSkin);
            placeHolderFontSize = placeHolderSkin.getFontSize();
            placeholderFontColor = placeHolderSkin.getFontColor();
        } else {
            textBox.applyPlaceHolderSkin((Skin) null);
        }
        textBox.setHintColor(placeholderFontColor);

        // Below platformVersion 8200 only the hint text is set. At or above it, the placeholder
        // also receives the computed font size.
        if (KonyMain.platformVersion < 8200) {
            textBox.setHint(placeHolderText.toString());
        } else {
            textBox.setPlaceHolder(placeHolderText.toString(), placeHolderFontSize);
        }
    }

    /**
     * Maps 0 to 4 onto the View autofill-importance constants; for example, 2.0 gives
     * NO_EXCLUDE_DESCENDANTS. Numbers outside that range, and values that cannot be converted,
     * fall back to AUTO.
     */
    private void setAutofillHint(Object value) {

        value = CommonUtil.convertToType(value, 1);
        if (value != null) {
            int setImportantForAutofill = ((Double) value).intValue();

            switch (setImportantForAutofill) {
                case 0:
                    textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_AUTO);
                    break;
                case 1:
                    textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_NO);
                    break;
                case 2:
                    textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                    break;
                case 3:
                    textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_YES);
                    break;
                case 4:
                    textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_YES_EXCLUDE_DESCENDANTS);
                    break;
                default:
                    textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_AUTO);

            }
        } else {
            textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_AUTO);
        }
    }

    private void setContentType(Object contentType) {
        // A value that cannot be converted becomes -1 and takes the else branch. So does any
        // number other than 4, and also 4 when the androidx autofill class is missing; all of
        // these disable autofill for the view and log a line.
        int contentTypeValue = ((Double) CommonUtil.convertToType(contentType, 1, new Double(-1))).intValue();
        // 4 is the one-time code content type
        if (hasAutofillSupport() && contentTypeValue == 4) {
            textBox.setAutofillHint("smsOTPCode");
        } else {
            textBox.setAutofillImportance(View.IMPORTANT_FOR_AUTOFILL_NO);
            KonyApplication.getLogger().log(0, TAG, "textContentType is null or invalid, property is disabled");
        }
    }

    /**
     * Tests for the androidx autofill hint class by reflection. The lookup is repeated on every
     * call, with nothing cached.
     */
    private boolean hasAutofillSupport() {
        boolean ret = true;
        String className = "androidx.autofill.HintConstants";
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * The key must be a String because of the cast. Text stored as RawBytes is returned as a new
     * RawBytes JS object built from a clone's content rather than the stored instance; every other
     * key passes straight through.
     */
    @Override
    public Object getTable(Object key) {
        String Kkey = ((String) key).intern();
        if (Kkey == "text") {
            Object value = super.getTable(key);
            if (value instanceof RawBytes) {
                RawBytes oldVal = ((RawBytes) value).clone();
                value = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { oldVal.getContent() });
            }

            return value;
        } else {
            return super.getTable(key);
        }
    }

    /**
     * Text values are normalised before storing. An incoming RawBytes is cloned and the previously
     * stored RawBytes is cleared. With sensitive text on, a String is copied into secureTextBytes
     * (reused when present), so the table holds RawBytes instead of the String.
     */
    @Override
    public void setTable(Object key, Object value) {
        String Kkey = ((String) key).intern();
        if (Kkey == "text") {
            if (value instanceof RawBytes) {
                RawBytes oldVal = ((RawBytes) value).clone();

                Object prevTextValue = super.getTable(KEY_TEXT);

                if (prevTextValue instanceof RawBytes)
                    ((RawBytes) prevTextValue).clear();

                value = oldVal;
            } else if (isSecureText && value instanceof String) {
                String str = (String) value;
                char[] buffer = str.toCharArray();
                if (secureTextBytes != null) {
                    TextBytesUtil.copyFromChars(secureTextBytes, buffer);
                } else {
                    secureTextBytes = new RawBytes(buffer, 1007, 0L);
                }
                value = secureTextBytes;
            }
        }

        // The keyboard fields are updated before super.setTable. When applyProperty then handles
        // one of these keys, it already sees the new field value when deciding whether to attach
        // keyboardListener.
        if (Kkey == KEY_ON_KEYBOARD_DID_HIDE)
            keyboardDidHideCallback = value;
        else if (Kkey == KEY_ON_KEYBOARD_WILL_HIDE)
            keyboardWillHideCallback = value;
        else if (Kkey == KEY_ON_KEYBOARD_DID_SHOW)
            keyboardDidShowCallback = value;
        else if (Kkey == KEY_ON_KEYBOARD_WILL_SHOW)
            keyboardWillShowCallback = value;
        else if (Kkey == KEY_ON_BACK_KEY_PRESS)
            backKeyPressCallback = value;

        // Before createNativeView has run, or after cleanup, values are only stored in the table
        // (LuaWidget.setTable applies them to the view in RESTORE state). createNativeView reads
        // them back later.
        super.setTable(key, value);
    }

    @Override
    protected void applyProperty(String key, Object value) {
        // In BACKUP the native view may be null. The value stays only in the table, and
        // createNativeView applies it later.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        String Kkey = ((String) key).intern();
        // This block is a separate if, not part of the else-if chain below. A visibility change
        // therefore also reaches the final else and runs super.applyProperty.
        if (Kkey == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
            if ((value != null) && (value != LuaNil.nil)) {
                boolean visibility = ((Boolean) value).booleanValue();
                ((TextBoxWidget) textBox).setVisibilityFlag(toViewVisibility(visibility));
            }
        }
        // The watcher and keyboard callbacks are detached during the programmatic set, so it
        // raises neither onTextChange nor keyboard events. Both are reattached afterwards on every
        // path.
        if (Kkey == KEY_TEXT) {
            ((TextBoxWidget) textBox).removeTextWatcher(textWatcher);
            ((TextBoxWidget) textBox).setKeyboardCallbacks(null);
            // With sensitive text on, RawBytes is set as a CharSequence and the method returns
            // early after reattaching. Otherwise RawBytes is decoded to a String and continues
            // through the plain path.
            if (value instanceof RawBytes) {
                if (isSecureText) {
                    CharSequence text = TextBytesUtil.toCharSequence((RawBytes) value);
                    ((TextBoxWidget) textBox).setTextChars(text);
                    ((TextBoxWidget) textBox).addTextWatcher(textWatcher);
                    if (keyboardWillShowCallback != null || keyboardDidShowCallback != null
                            || keyboardWillHideCallback != null || keyboardDidHideCallback != null
                            || backKeyPressCallback != null) {
                        ((TextBoxWidget) textBox).setKeyboardCallbacks(keyboardListener);
                    }
                    return;
                }
                value = TextBytesUtil.toText((RawBytes) value);
            }
            // A cleared or absent value empties the view instead of showing a literal nil.
            if (value == LuaNil.nil || value == null) {
                value = "";
            }

            if (value instanceof String) {
                ((TextBoxWidget) textBox).setTextValue((String) value);
            } else {
                ((TextBoxWidget) textBox).setTextValue(value.toString());
            }
            ((TextBoxWidget) textBox).addTextWatcher(textWatcher);
            if (keyboardWillShowCallback != null || keyboardDidShowCallback != null
                    || keyboardWillHideCallback != null || keyboardDidHideCallback != null
                    || backKeyPressCallback != null) {
                ((TextBoxWidget) textBox).setKeyboardCallbacks(keyboardListener);
            }

        } else if (Kkey == KEY_MAX_TEXT_LENGTH) {
            ((TextBoxWidget) textBox).setMaxLength(((Double) value).intValue());
        } else if (Kkey == LuaWidget.ATTR_WIDGET_SKIN) {
            // A nil skin clears the unfocused skin. A value that does not convert to a Skin is
            // ignored, leaving the current skin in place.
            if (((value == null) || (value == LuaNil.nil))) {
                setSkin((Skin)null);
            } else {
                Skin tempSkin = SkinConverter.toSkin(value);
                if (tempSkin != null)
                    setSkin(tempSkin);
            }
        } else if (Kkey == LuaWidget.ATTR_WIDGET_FOCUS_SKIN) {
            if (((value == null) || (value == LuaNil.nil))) {
                setFocusSkin((Skin)null);
            } else {
                Skin tempSkin = SkinConverter.toSkin(value);
                if (tempSkin != null)
                    setFocusSkin(tempSkin);
            }
        }
        else if (Kkey == KEY_PLACEHOLDER) {
            if (value != null && value != LuaNil.nil) {
                setPlaceholder(value);
            }
        }
        // setting the place holder skin
        else if (Kkey == KEY_PLACEHOLDER_SKIN) {
            // Re-applies the stored placeholder text, or "" when none is stored, together with the
            // new skin. The skin is set directly and then again inside applyPlaceholder along with
            // the hint colour and size.
            Object placeHolderText = super.getTable(KEY_PLACEHOLDER);
            if (placeHolderText == LuaNil.nil)
                placeHolderText = "";
            Skin placeHolderSkin = null;
            if (value != null && value != LuaNil.nil) {
                /**
                 * Converting the skin value
                 */
                placeHolderSkin = SkinConverter.toSkin(value);
            }

            textBox.applyPlaceHolderSkin(placeHolderSkin);
            applyPlaceholder(placeHolderText, placeHolderSkin);

        } else if (Kkey == KEY_TEXT_INPUT_MODE) {
            if (value != null && value != LuaNil.nil)
                setTextInputMode(value);
        } else if (Kkey == LuaWidget.ATTR_WIDGET_ALIGNMENT) {
            if (value != null && value != LuaNil.nil)
                setWidgetAlignment(value);
        } else if (Kkey == LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT) {
            // Re-applies the weight only if setWeight was called before. setWeight reads the new
            // value back from the table and relays out the view.
            if (value != null && value != LuaNil.nil) {
                if (weightSet) {
                    setWeight();
                    textBox.commitLayout();
                }
            }
        } else if (Kkey == KEY_KEYBOARD_STYLE) {
            if (value != null && value != LuaNil.nil) {
                int keyBoardStyle = ((Double) value).intValue();
                ((TextBoxWidget) textBox).applyInputStyle(keyBoardStyle);
            }
        } else if (Kkey == KEY_AUTO_CAPITALIZE) {
            if (value != null && value != LuaNil.nil) {
                int autoCapitalize = ((Double) value).intValue();
                ((TextBoxWidget) textBox).toggleInputFlag(autoCapitalize);
            }
        } else if (Kkey == KEY_ON_DONE) {
            // Only a non-nil onDone replaces the callback and installs doneFocusListener. A nil
            // value is ignored, and any existing listener stays.
            if (value != null && value != LuaNil.nil) {
                onDoneCallback = value;
                ((TextBoxWidget) textBox).setOnFocusChangeListener(doneFocusListener);
            }
        } else if (Kkey == KEY_ON_BEGIN_EDITING && value != LuaNil.nil) {
            // This branch is reached only for non-nil values. A nil value fails the key test
            // above, falls through to super.applyProperty, and leaves onBeginEditingCallback
            // unchanged.
            if (value != null && value != LuaNil.nil) {
                onBeginEditingCallback = value;
                if (((LinearLayout) textBox).getOnFocusChangeListener() == null)
                    ((TextBoxWidget) textBox).setOnFocusChangeListener(editFocusListener);
            }
        } else if (Kkey == KEY_ON_END_EDITING && value != LuaNil.nil) {
            if (value != null && value != LuaNil.nil) {
                // The same rule applies here: setting onEndEditing to nil keeps the old callback
                // and goes to super.applyProperty.
                onEndEditingCallback = value;
                if (((LinearLayout) textBox).getOnFocusChangeListener() == null)
                    ((TextBoxWidget) textBox).setOnFocusChangeListener(editFocusListener);
            }
        } else if (Kkey == KEY_ON_TEXT_CHANGE) {
            // A nil value is ignored, so the previous onTextChange callback keeps firing.
            if (value != null && value != LuaNil.nil) {
                onTextChangeCallback = value;
            }
        } else if (Kkey == LuaWidget.ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            ((TextBoxWidget) textBox).setMargin(convertMarginsToPixels(value, parentWidget));
            ((TextBoxWidget) textBox).commitLayout();
        } else if (Kkey == LuaWidget.ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            ((TextBoxWidget) textBox).setPadding(convertPaddingToPixels(value, parentWidget));
            // In a flex parent whose view has not been laid out yet, the view is reset rather than
            // committed.
            if(isParentTypeFlex() && !textBox.isLaidOut()){
                ((TextBoxWidget) textBox).reset();
            }else{
                ((TextBoxWidget) textBox).commitLayout();
            }
        } else if (Kkey == KEY_CONTENT_ALIGNMENT && value != LuaNil.nil) {
            // Uses the same 1-to-9 grid and RTL swap as createNativeView. An out-of-range value
            // centres the text.
            int gravity = ((Double) value).intValue();
            gravity = swapContentAlignmentForRTL(gravity);
            switch (gravity) {
                case 1:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.TOP | Gravity.LEFT);
                    break;
                case 2:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case 3:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.TOP | Gravity.RIGHT);
                    break;
                case 4:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case 5:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER);
                    break;
                case 6:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 7:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case 8:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                default:
                    ((TextBoxWidget) textBox).setTextGravity(Gravity.CENTER);
                    break;

            }
        } else if (Kkey == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // A table rebuilds the hint from the config and the current text, and nil clears it to
            // an empty string. Any other value leaves the hint unchanged.
            if (value != null && value instanceof LuaTable) {
                String accessHint = this.buildAccessibilityText((LuaTable) value,
                        ((TextBoxWidget) textBox).getTextString());
                ((TextBoxWidget) textBox).setAccessibilityHint(accessHint);
            } else if (value == null || value == LuaNil.nil) {
                ((TextBoxWidget) textBox).setAccessibilityHint("");
            }
        } else if (Kkey == KEY_AUTO_SUGGESTIONS && value != LuaNil.nil) {
            ((TextBoxWidget) textBox).setInputEnabled(((Boolean) value).booleanValue());
        } else if (Kkey == KEY_RESTRICT_CHARACTERS_SET) {
            // A nil or absent value clears the restriction by passing null.
            if (value != null && value != LuaNil.nil && value != "")
                ((TextBoxWidget) textBox).setAllowedCharacters((String) value);
            else
                ((TextBoxWidget) textBox).setAllowedCharacters(null);
        } else if (Kkey == KEY_TEXT_CONTENT_TYPE) {
            // Both autofill keys reuse the helpers that createNativeView calls, so a change
            // behaves the same before and after the view is built.
            setContentType(value);
        } else if (Kkey == KEY_SET_IMPORTANT_FOR_AUTOFILL) {
            setAutofillHint(value);
        } else if (Kkey == KEY_ON_KEYBOARD_DID_HIDE   || Kkey == KEY_ON_KEYBOARD_WILL_HIDE || Kkey == KEY_ON_KEYBOARD_DID_SHOW
                || Kkey == KEY_ON_KEYBOARD_WILL_SHOW  || Kkey == KEY_ON_BACK_KEY_PRESS) {
            // setTable has already updated the field for this key. Clearing a callback stores
            // LuaNil.nil, which is non-null, so the listener stays attached and dispatchCallback
            // logs and skips that event.
            if (keyboardWillShowCallback != null || keyboardDidShowCallback != null
                    || keyboardWillHideCallback != null || keyboardDidHideCallback != null
                    || backKeyPressCallback != null) {
                ((TextBoxWidget) textBox).setKeyboardCallbacks(keyboardListener);
            }
        }else if (Kkey == KEY_AUTO_RESIZE) {
            // Falls back to false, and the number-of-lines branch falls back to 4, when the value
            // cannot be converted.
            boolean autoSize = ((Boolean) CommonUtil.convertToType(value, 0, false)).booleanValue();
            ((TextBoxWidget) textBox).setAutoHeight(autoSize);
        } else if (Kkey == KEY_NUMBER_OF_VISIBLE_LINES) {
            Double defaultNumberOfLines = 4.0;
            int numberOfLines = ((Double) CommonUtil.convertToType(value, 1, defaultNumberOfLines)).intValue();
            ((TextBoxWidget) textBox).setMinLines(numberOfLines);
        } else if (Kkey == KEY_TEXT_COPYABLE) {
            // Falls back to true, leaving text selectable, when the value cannot be converted.
            boolean isTextCopyableProp = (Boolean) CommonUtil.convertToType(value, 0, true);
            ((TextBoxWidget) textBox).setSelectable(isTextCopyableProp);
        } else
            super.applyProperty(key, value);
    }

    @Override
    public View getWidget() {
        // Returns the cached view when one exists. Otherwise it builds the native view if in
        // BACKUP, then picks the bare edit view with flex layout params for a flex parent, or the
        // attached wrapper view for any other parent.
        if((widgetView != null)){
            return widgetView;
        }else{
            if (widgetState == LuaWidget.KONY_WIDGET_BACKUP){
                createNativeView();
            }
            if(isParentTypeFlex()){
                ((TextBoxWidget) textBox).refreshState();
                widgetView = ((TextBoxWidget) textBox).getEditView();
                setFlexLayoutParams();
            }
            else{
                ((TextBoxWidget) textBox).attachView();
                widgetView = ((TextBoxWidget) textBox).asView();
            }
            return widgetView;
        }
    }

    @Override
    public void setFocus() {
        // Only a live view can take focus. The window-focus change is dispatched before requesting
        // focus and showing the keyboard.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((LinearLayout) textBox).dispatchWindowFocusChanged(true);
            ((TextBoxWidget) textBox).requestFocusAndShowKeyboard();
        }
    }

    @Override
    public void setFontColor(Object[] skin) {
    }

    @Override
    public void setVisibility(boolean visibility) {
        // The flag is always stored, so createNativeView replays it. The view itself is updated
        // only in RESTORE.
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((TextBoxWidget) textBox).setVisibilityFlag(toViewVisibility(visibility));
        }
    }

    @Override
    public LuaWidget createClone() {
        TextAreaWidget clone = null;
        Object extendedWdgclone=null;

        // Extended widgets are cloned through createExtendedWidgetClone, and the reference
        // widget's variables are then copied. Plain widgets use the copy constructor followed by
        // copyProperties.
        if(super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && ((Boolean)super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET))){
            extendedWdgclone=createExtendedWidgetClone(this);
            clone = (TextAreaWidget) extendedWdgclone;

            /**
             *  copy all the variables of referanceWidget
             *  */
            copyReferanceWidgetProperties(clone);

        }else{
            clone = new TextAreaWidget(this);
            clone.copyProperties(this);
        }

        clone.setSegUIWidgetType();
        // Visibility is re-applied on the clone so its stored flag matches this widget's.
        Object value = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if ((value != LuaNil.nil) && (value != null)) {
            boolean isVisible = (Boolean) value;
            clone.setVisibility(isVisible);
        }
        // RTL mirroring swaps the clone's left and right layout properties and its padding. It is
        // skipped when this widget's layout was already swapped, so the values are not flipped
        // back.
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
            Object paddingValues = clone.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (paddingValues != LuaNil.nil) {
                Object newValues = swapRTLPaddingValues(paddingValues);
                clone.setTable(LuaWidget.ATTR_WIDGET_PADDING, newValues);
            }
        }
        return clone;
    }

    @Override
    public void setWidgetInSegUIDataChageListener(ArEventListener widgetInSegUIDataChageListener,
            WidgetRowData aSegUIWidgetDataChangeHolder) {
        // Both values are replaced together. onTextChanged checks that both are non-null before
        // notifying.
        segDataChangeListener = widgetInSegUIDataChageListener;
        segDataChangeHolder = aSegUIWidgetDataChangeHolder;
    }

    @Override
    public String toString() {
        return "LuaTextArea2: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public void setWeight() {
        // weightSet is marked even in BACKUP, so createNativeView applies the weight later. The
        // view receives weight/100, for example 40 gives 0.4; a zero or negative weight is not
        // applied.
        weightSet = true;
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Object param = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (param != LuaNil.nil) {
                float weight_perc = ((Double) param).floatValue();
                if (weight_perc > 0)
                    ((TextBoxWidget) textBox).setWeight(weight_perc / 100);
            }
        }

    }

    @Override
    public void cleanup() {
        // Saves the text to the table so a rebuilt view shows it. Plain text is read back from the
        // view as a new String, or nil when null. Sensitive text is cleared and set to nil
        // instead, so a rebuilt view starts empty.
        super.cleanup();
        if (textBox != null) {
            ((TextBoxWidget) textBox).removeTextWatcher(textWatcher);
            if (isSecureText) {
                Object value = super.getTable(KEY_TEXT);
                if (value instanceof RawBytes)
                    ((RawBytes) value).clear();
                super.setTable(KEY_TEXT, LuaNil.nil);
            } else {
                String textvalue = ((TextBoxWidget)textBox).getTextString();
                if(textvalue != null)
                    super.setTable(KEY_TEXT, new String(textvalue));
                else
                    super.setTable(KEY_TEXT, LuaNil.nil);
            }
            // The secure buffers are cleared before their references are dropped, and the view
            // text is cleared as well.
            if (isSecureText) {
                if (secureTextBytes != null) {
                    secureTextBytes.clear();
                    secureTextBytes = null;
                }
                if (secureTextBytesCopy != null) {
                    secureTextBytesCopy.clear();
                    secureTextBytesCopy = null;
                }
                ((TextBoxWidget) textBox).clearText();
            }

            ((TextBoxWidget) textBox).setKeyboardCallbacks(null);
            ((TextBoxWidget) textBox).releaseResources();
            // With textBox null and the state set to BACKUP, applyProperty returns early.
            // getWidget recreates the view on demand.
            textBox = null;
        }
        widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }

    @Override
    public int getWidth() {
        // Always reports 0, whatever the view's measured size.
        return 0;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, new Boolean(isEnabled));
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((TextBoxWidget) textBox).setEditable(isEnabled);
        }
    }

    /**
     * Apply focus skin on native TextBox widgets
     * @param skin
     */
    public void setFocusSkin(Skin skin) {
        ((TextBoxWidget) textBox).setFocusSkin((skin != null ? skin : null));
        ((TextBoxWidget) textBox).updateBackground();
    }

    /**
     * Apply skin on native TextBox widgets
     * @param skin
     */
    public void setSkin(Skin skin) {
        ((TextBoxWidget) textBox).setUnfocusSkin((skin != null ? skin : null));
        ((TextBoxWidget) textBox).updateBackground();
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public Hashtable getProperties() {
        // Lists only five properties with their type names; other keys this widget handles are not
        // included.
        Hashtable<String, String> propertyHash = new Hashtable<String, String>();

        propertyHash.put(KEY_TEXT, "string");
        propertyHash.put(KEY_MAX_TEXT_LENGTH, "number");
        propertyHash.put(KEY_PLACEHOLDER, "string");
        propertyHash.put(LuaWidget.ATTR_WIDGET_SKIN, "table");
        propertyHash.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "table");
        return propertyHash;
    }

    @Override
    public Object getProperty(String propertyId) {
        // Reads the base table directly, so it bypasses the text conversion in getTable and can
        // return the stored RawBytes instance.
        Object param = super.getTable(propertyId);
        return param;
    }

    @Override
    public String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();

    }

    @Override
    public String getType() {
        return "TextArea2";
    }

    /*
     * Update padding and margin when orientation changes
     */
    @Override
    public void handleOrientationChange(int angle) {
        // Padding and margin are converted to pixels again against parentWidget, and the skins are
        // refreshed. A widget in BACKUP has no view, so it is skipped.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        Object param = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
        if ((param != null) && (param != LuaNil.nil)) {
            ((TextBoxWidget) textBox).setPadding(convertPaddingToPixels(param, parentWidget));
        }
        param = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
        if ((param != null) && (param != LuaNil.nil)) {
            ((TextBoxWidget) textBox).setMargin(convertMarginsToPixels(param, parentWidget));
        }
        ((TextBoxWidget) textBox).refreshSkins();
    }

    /**
     * Applies the text input mode to the native view:
     *
     *         N : 1, datetime : 3, P : 0, A : 2
     * */
    public void setTextInputMode(Object value) {
        // value must be a String. Identity matching is case-sensitive, so "n" matches no mode and
        // leaves the input mode unchanged, while "DateTime" still selects mode 3.
        String mode = ((String) value).intern();
        if (mode == MODE_NUMBER)
            ((TextBoxWidget) textBox).setInputMode(1);
        else if (mode.equalsIgnoreCase(MODE_DATETIME))
            ((TextBoxWidget) textBox).setInputMode(3);
        else if (mode == MODE_PASSWORD)
            ((TextBoxWidget) textBox).setInputMode(0);
        else if (mode == MODE_ALPHA)
            ((TextBoxWidget) textBox).setInputMode(2);
    }

    /**
     * To handle widget alignment property
     *
     * @param value
     *            value of widget alignment property
     */
    public void setWidgetAlignment(Object value) {
        // Positions the view within its container using the same 1-to-9 grid as content alignment,
        // but without the RTL swap. Anything outside 1 to 9 centres it.
        int gravity = ((Double) value).intValue();
        switch (gravity) {
            case 1:
                ((TextBoxWidget) textBox).setGravity2(Gravity.TOP | Gravity.LEFT);
                break;
            case 2:
                ((TextBoxWidget) textBox).setGravity2(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case 3:
                ((TextBoxWidget) textBox).setGravity2(Gravity.TOP | Gravity.RIGHT);
                break;
            case 4:
                ((TextBoxWidget) textBox).setGravity2(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 5:
                ((TextBoxWidget) textBox).setGravity2(Gravity.CENTER);
                break;
            case 6:
                ((TextBoxWidget) textBox).setGravity2(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            case 7:
                ((TextBoxWidget) textBox).setGravity2(Gravity.BOTTOM | Gravity.LEFT);
                break;
            case 8:
                ((TextBoxWidget) textBox).setGravity2(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case 9:
                ((TextBoxWidget) textBox).setGravity2(Gravity.BOTTOM | Gravity.RIGHT);
                break;
            default:
                ((TextBoxWidget) textBox).setGravity2(Gravity.CENTER);
                break;

        }
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.LuaWidget#setWidth(int)
     */
    @Override
    public void setWidth(int width) {
        // Fill width is turned off before the explicit width is set and the layout committed.
        // Nothing is stored in BACKUP state.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((TextBoxWidget) textBox).setFillWidth(false);
            ((TextBoxWidget) textBox).setLayoutWidth(width);
            ((TextBoxWidget) textBox).commitLayout();
        }
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.LuaWidget#setHeight(int)
     */
    @Override
    public void setHeight(int height) {
        // Fill height is turned off before the explicit height is set. Like setWidth, this acts
        // only on a live view.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((TextBoxWidget) textBox).setFillHeight(false);
            ((TextBoxWidget) textBox).setLayoutHeight(height);
            ((TextBoxWidget) textBox).commitLayout();
        }
    }

    @Override
    public void setBackgroundColor(Object color) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            // The new skin is applied only in RESTORE. No table entry is written, so
            // createNativeView does not replay this change after cleanup.
            Skin skin = getSkin(color);
            setSkin(skin);
        }
    }

    @Override
    public void setGradientBackground(Object startColor, int direction, Object endColor) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Skin skin = getSkin((int[]) startColor, direction, (float[]) endColor);
            setSkin(skin);
        }
    }

    @Override
    public void setGradientBorder(Object startColor, int direction, Object endColor) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            // The border setters follow the same rule: each builds a modified skin and applies it
            // only when the view exists.
            Skin skin = getGradientBorderSkin((int[]) startColor, direction, (float[]) endColor);
            setSkin(skin);
        }
    }

    @Override
    public void setBorderColor(Object color) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Skin skin = getGradientBorderSkin(color);
            setSkin(skin);
        }
    }

    @Override
    public void setBorderWidth(Object width) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Skin skin = getUpdatedSkinWithBorderWidth(width);
            setSkin(skin);
        }
    }

    @Override
    public void setCornerRadius(Object radius) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Skin skin = getUpdatedSkinWithCornerRadius(radius);
            setSkin(skin);
        }
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    @Override
    public View getViewForAutomation() {
        // Returns null in BACKUP, since cleanup drops the native view.
        return textBox;
    }

    private String uuid = null;

    public String getUUID(String seg_id, boolean isRowNotChanged) {
        // A new UUID is generated when none exists or when seg_id differs from
        // AutomationManager.lastPath, which is then updated. Because lastPath is shared,
        // alternating between two segment ids regenerates the UUID on every call.
        if (uuid == null || !AutomationManager.lastPath.equals(seg_id)) {
            uuid = UUID.randomUUID().toString();
            AutomationManager.lastPath = seg_id;
        }
        return uuid;
    }

    @Override
    public String[] getWidgetDefaultEvents() {
        // The four editing and text events are merged with the base widget's defaults.
        final String[] widgetEvents = new String[]{KEY_ON_BEGIN_EDITING, KEY_ON_END_EDITING, KEY_ON_DONE, KEY_ON_TEXT_CHANGE};
        return CommonUtil.mergeArrays(widgetEvents, super.getWidgetDefaultEvents());
    }
}
