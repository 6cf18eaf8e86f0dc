/*
 * Wraps one EditText in a LinearLayout and drives its skins, backgrounds, input type, filters,
 * sizing and soft keyboard from calls made by the host runtime. The EditText is a plain field, or
 * an auto-complete field when the widget is built with type 1. Skin setters compute focus, unfocus
 * and placeholder drawables into fields, and updateBackground combines them with padding into a
 * state-list background and a text ColorStateList. inputFlags accumulates InputType bits that
 * refreshInputType and applyKeyListener push to the field, while the inner field classes call back
 * into the outer widget on state changes, attach and detach, and sizing. KonyEditText also moves
 * keyboardState through idle, pending and shown while reporting to KeyboardCallbacks, and
 * attachView must run before the field is shown because most setters only store values until
 * refreshState or updateBackground applies them.
 */
package com.solvavo.api.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.ClockSource;
import app.ui.FlexLayout;
import app.ui.GradientShapeDrawable;
import app.ui.LayoutUtils;
import app.ui.StateStore;
import app.ui.ThemeConfig;
import app.ui.ViewStateCallback;

public class TextBoxWidget extends LinearLayout implements ViewStateCallback
{
    /**
     * Used as the middle entry, between the focused and enabled entries, of both the state-list
     * background and the text ColorStateList built in updateBackground.
     */
    private static final int[] DISABLED_STATE_SET = {-16842910};
    private Skin focusSkin=null, unfocusSkin=null;
    /**
     * padding holds the pixel padding that is actually applied; defaultPadding keeps the raw
     * values from setPadding so that setIndex can rescale padding from them each time the parent
     * width changes.
     */
    private Rect padding = null, defaultPadding = null;
    private Drawable focusBackground = null;
    private Drawable unfocusBackground = null;
    /**
     * defaultBackground is the field's own background, captured at construction. It is the
     * fallback whenever a skin declares a background but yields no drawable, and it is the source
     * of padding when no container padding is set.
     */
    private Drawable defaultBackground, placeHolderBackground=null;
    private LayoutParams layoutParams = null;
    private StateListDrawable stateBackground;
    private ColorStateList textColorList;
    private EditText editText = null;
    private ViewStateCallback delegate;
    private Skin placeHolderSkin = null;
    private String placeHolderText = null;
    /**
     * Accumulated InputType bits. Only refreshInputType hands them to the edit text, so a change
     * here has no effect until that method runs.
     */
    private int inputFlags = 0;
    private LayoutParams editLayoutParams;
    private PlaceholderWatcher placeHolderWatcher = null;
    /**
     * Set to 11 by applyInputStyle(11), which makes refreshInputType switch the field to a numeric
     * password field; nothing in this class resets it.
     */
    public int widgetType = 0;
    /**
     * Last style given to setTextStyle. It is replayed through applyInputStyle when masking is
     * switched off, or when input is re-enabled after a pending password state.
     */
    private int imeStyle = -1;
    private boolean wrapEnabled = true;
    /**
     * pendingShow is read by setPasswordMasked and showKeyboardOnFocus by setInputEnabled(false).
     * passwordPending records that setInputEnabled(false) added the 0x90 bits, so that they can be
     * taken off again later.
     */
    private boolean pendingShow = false, showKeyboardOnFocus=false, passwordPending=false;
    private CharacterFilter charFilter = null;
    private String allowedChars = null;
    private BlurOverlay shadowEffect = null;
    private InputFilter.LengthFilter lengthFilter = null;
    /**
     * Pixel distance below which vertical finger travel in text-area mode still counts as a tap.
     * It is set once, in the constructor.
     */
    private int touchSlop;
    /**
     * lastMoveY and lastTouchX hold the position from the previous DOWN or MOVE event, so each
     * MOVE measures only the distance travelled since the prior event.
     */
    private float lastMoveY;
    private float lastTouchX;

    /**
     * Values for keyboardState: IDLE means no keyboard has been reported, PENDING means
     * onKeyboardOpen was sent, and SHOWN means the field asked the IME to show. They are instance
     * fields, not constants.
     */
    public int STATE_IDLE = 0;
    public int STATE_PENDING = 1;
    public int STATE_SHOWN = 2;

    /**
     * Shared by the touch handler, onCreateInputConnection, onKeyPreIme, KeyboardInputConnection
     * and requestFocusAndShowKeyboard. Each open and close report is gated on this value, so a
     * report fires at most once per keyboard cycle.
     */
    public int keyboardState = STATE_IDLE;

    public KeyboardCallbacks keyboardCallbacks;
    
    
    /**
     * autoHeight makes the field height follow its line count. computedHeight and lastLineCount
     * are written by the height watcher, so the field is resized only when the number of lines
     * changes.
     */
    private boolean autoHeight = false;
    private int computedHeight;
    private TextWatcher heightWatcher = null;
    private int lastLineCount = 0;

    /**
     * Type 1 builds the auto-complete field and sets autoComplete, which refreshState reads before
     * attaching the suggestion adapter; any other value builds a plain KonyEditText. Both inner
     * classes implement ViewStateCallback, so delegate is always the field itself.
     */
    public TextBoxWidget(Context context, int aTextViewType) {
        super(context);

        if (1 == aTextViewType){
            autoComplete = true;
            editText = new KonyAutoCompleteEditText(context);
        } else {
            editText = new KonyEditText(context);
        }

        delegate = (ViewStateCallback) editText;
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editText.setFocusableInTouchMode(true);
        // The background is read before padding is zeroed, so the field's stock drawable is kept
        // as the fallback for skins. Zeroing the padding leaves all spacing to the skin padding
        // and container padding applied later.
        defaultBackground = editText.getBackground();
        editText.setPadding(0,0,0,0);

        // Touch slop used to tell a scroll from a tap in text area mode, scaled by screen density
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int density = (int)getContext().getResources().getDisplayMetrics().densityDpi;
        // Above 320 dpi half of the scaled slop is used, at or below 240 dpi 0.3 of it, and
        // between those two 0.4. For example, a scaled slop of 24 px gives 12 at 480 dpi and 7 at
        // 160 dpi.
        if ( density > 320 ){
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.5);
        } else if (density > 320 || density <= 240) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
        } else {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.4);
        }
        
    }
    
    /**
     * Used by updateBackground and PlaceholderWatcher to choose between the placeholder background
     * and the regular focus and unfocus backgrounds.
     */
    private boolean isTextEmpty() {
        Editable text = editText.getText();
        if (TextUtils.isEmpty(text.toString())) {
            return true;
        }
        return false;
    }
    
    /**
     * Puts the placeholder background on the field, padded the same way updateBackground pads the
     * regular ones. Container padding from setPadding and setIndex wins; otherwise the stock
     * background's own padding is used, and when that background reports none the drawable is left
     * unpadded.
     */
    private void applyBackgroundPadding() {
        boolean isPaddingRequired = true;
        Rect pad = new Rect();
        /*
         * Using Container level padding if available
         * Container level padding is calculated based on container width
         */
        if (padding != null) {
            pad = padding;
        } else if ((isPaddingRequired = defaultBackground.getPadding(pad))) {
            /* If global padding is not required to use
             * then application skin (or default skin) provided padding would be used
             */
        }
        
        if (isPaddingRequired) {
            // Gradient shapes carry the padding as an inset inside the drawable. Bitmaps cannot do
            // that, so the field's own padding is set instead.
            if (placeHolderBackground instanceof GradientShapeDrawable) {
                ((GradientShapeDrawable) placeHolderBackground).setInsetPadding(pad);
            } else if (placeHolderBackground instanceof BitmapDrawable) {
                editText.setPadding(pad.left, pad.top, pad.right, pad.bottom);
            }
        }

        // Clearing first makes the view take the drawable again even when it is already the
        // current one, because View ignores setting the same background twice.
        editText.setBackgroundDrawable(null);
        editText.setBackgroundDrawable(placeHolderBackground);

        // This check will work when there is no background set.
        if (placeHolderBackground == defaultBackground) {
            // Setting a background replaces the view padding with the drawable's padding, so when
            // the stock background is in use the padding is set again after the drawable.
            editText.setPadding(pad.left, pad.top,
                    pad.right, pad.bottom);
        }
    }
    
    /**
     * Runs on every drawable state change of the field, so gaining or losing focus reapplies the
     * matching skin. A focused field uses focusSkin and an unfocused one uses unfocusSkin, falling
     * back to Skin.applyToView when that skin is null. The flag passed along is true when the
     * opposite skin is non-null and reports isDefault, and otherwise it follows the chosen skin's
     * own isDefault.
     */
    private void updateFocusSkin(){
        // This public flag is set on every call; nothing in this class clears it.
        focusHandled = true;
        if(editText.isFocused()){
            if ( focusSkin != null && unfocusSkin != null && unfocusSkin.isDefault() ){
                focusSkin.applyTo(editText,true);
            }else if ( focusSkin != null ){
                focusSkin.applyTo(editText,focusSkin.isDefault());
            } else if (unfocusSkin != null && unfocusSkin.isDefault() ) {
                Skin.applyToView(editText, false, true);
            } else {
                Skin.applyToView(editText,false,false);
            }
        } else {
            if ( unfocusSkin != null ){
                if ( focusSkin != null && focusSkin.isDefault()){
                    unfocusSkin.applyTo(editText,true);
                } else {
                    unfocusSkin.applyTo(editText,unfocusSkin.isDefault());
                }
            }else if ( focusSkin != null  && focusSkin.isDefault() ) {
                Skin.applyToView(editText,false,true);
            }else{
                Skin.applyToView(editText,false,false);
            }
        }
    }
    
    /**
     * Used only for widgetType 11: the field gets the number input class and is shown through the
     * password transformation, whatever inputFlags holds.
     */
    private void setPasswordMode(){
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * setInputType can swap the typeface, and does so for password variations. The current
     * typeface is therefore saved and put back, so the skin's font survives the change.
     */
    private void refreshInputType(){
        if ( widgetType == 11 ){
            setPasswordMode();
        }else{
            Typeface typeface = editText.getTypeface();
            editText.setInputType(inputFlags);
            editText.setTypeface(typeface);
        }
    }

    /**
     * suggestions holds the latest list and suggestionAdapter is the dropdown adapter built over
     * it. threshold is the number of typed characters before the dropdown opens; it is applied
     * only when an adapter is created.
     */
    private ArrayAdapter<String> suggestionAdapter;
    private ArrayList<String> suggestions;
    private int threshold = 1;

    /*
    set predefined list of suggestions to auto-complete dropdown
     */
    public void setSuggestions(LuaTable table) {
        // An empty table leaves the current suggestions untouched. Every element must be a String
        // or the cast fails, and the field must be the auto-complete type built with type 1,
        // because it is cast to AutoCompleteTextView.
        if (!table.list.isEmpty()) {
            int len = table.list.size();
            String[] suggestionStrings = new String[len];
            for (int index=0; index < len; index++) {
                suggestionStrings[index] = (String) table.list.elementAt(index);
            }

            int inputLen = suggestionStrings.length;
            if (inputLen > 0) {
                if (suggestions == null) {
                    suggestions = new ArrayList<String>();
                }
                suggestions.clear();
                suggestions.addAll(Arrays.asList(suggestionStrings));
            }

            if (suggestionAdapter != null) {
                AutoCompleteTextView v = (AutoCompleteTextView)editText;
                // An empty adapter is attached while the existing adapter is cleared and refilled.
                // The refilled adapter is then set back, so the dropdown binds to the new entries.
                v.setAdapter(new ArrayAdapter(KonyMain.getAppContext(),  android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
                suggestionAdapter.clear();
                int cnt = suggestionStrings.length;
                for (int i = 0; i < cnt; i ++) {
                    suggestionAdapter.add(suggestionStrings[i]);
                }
                v.setAdapter(suggestionAdapter);
            } else {
                // When no adapter exists yet, one is built over the suggestions list and the
                // stored threshold is applied.
                suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(),  android.R.layout.simple_dropdown_item_1line, suggestions);
                AutoCompleteTextView v = (AutoCompleteTextView)editText;
                v.setThreshold(threshold);
                v.setAdapter(suggestionAdapter);
            }
        }
    }

    /**
     * Keeps the list without touching the field; refreshState later wraps it in an adapter if the
     * field is an auto-complete one. An empty table keeps the previous list.
     */
    public void storeSuggestions(LuaTable table) {
        if (!table.list.isEmpty()) {
            int len = table.list.size();
            String[] suggestionStrings = new String[len];
            for (int index=0; index < len; index++) {
                suggestionStrings[index] = (String) table.list.elementAt(index);
            }

            int inputLen = suggestionStrings.length;
            if (inputLen > 0) {
                if (suggestions == null) {
                    suggestions = new ArrayList<String>();
                }
                suggestions.clear();
                suggestions.addAll(Arrays.asList(suggestionStrings));
            }
        }
    }

    /**
     * Only stored. It reaches the field the next time setSuggestions or refreshState creates an
     * adapter.
     */
    public void setThreshold2(int threshold) {
        this.threshold = threshold;
    }

    private boolean autoComplete = false;

    /**
     * Derives focusBackground from the skin: its drawable, or the stock background when the skin
     * declares a background but gives no drawable. A null skin means no focus background, so
     * updateBackground falls back to a single drawable. Call updateBackground or refreshSkins
     * afterwards to show the change.
     */
    public void setFocusSkin(Skin skin)
    {
        focusSkin = skin;
        if ( focusSkin != null ){
            focusBackground = focusSkin.getDrawable(true);
            if ( focusBackground == null && focusSkin.hasBackground() ){
                focusBackground = defaultBackground;
            }
        } else{
            focusBackground = null;
        }
    }

    public void setUnfocusSkin(Skin skin)
    {
        unfocusSkin = skin;
        // Unlike the focus case, a null skin falls back to the stock background, so the unfocused
        // state always has a drawable to use.
        if ( unfocusSkin != null ){
            unfocusBackground = unfocusSkin.getDrawable(true);
            if ( unfocusBackground == null && unfocusSkin.hasBackground() ){
                unfocusBackground = defaultBackground;
            }
        } else {
            unfocusBackground = defaultBackground;
        }
    }
    
    /**
     * The fallback is unfocusBackground, so this picks up whatever setUnfocusSkin last computed;
     * calling it before setUnfocusSkin uses the older drawable.
     */
    public void setPlaceHolderSkinOnly(Skin skin) {
        if (skin != null) {
            placeHolderBackground = skin.getDrawable(true);
            if (placeHolderBackground == null && skin.hasBackground()) {
                placeHolderBackground = unfocusBackground;
            }
        } else {
            placeHolderBackground = unfocusBackground;
        }
    }

    public void setMargin(int[] margin)
    {
      // Writes the margins into the outer layout params, which are applied by attachView or
      // commitLayout.
      LayoutUtils.applyMargins(margin, this, layoutParams);
    }
    
    /**
     * Expects four values in left, top, right, bottom order. padding is used as pixels until
     * setIndex runs, which recomputes it from defaultPadding as a percentage of the parent width;
     * for example, 5 with a parent width of 400 becomes 20.
     */
    public void setPadding(int[] aPadding)
    {
        padding = new Rect();
        padding.left = aPadding[0];
        padding.top = aPadding[1];
        padding.right = aPadding[2];
        padding.bottom = aPadding[3];
        defaultPadding = new Rect();
        defaultPadding.left = aPadding[0];
        defaultPadding.top = aPadding[1];
        defaultPadding.right = aPadding[2];
        defaultPadding.bottom = aPadding[3];
    }

    public void setTextValue(String text)
    {
        CharSequence styledText = null;

        // hasFocus is true when this wrapper or its field holds focus, so the focus skin styles
        // the text while the user is editing. If the matching skin is null or returns null, the
        // plain string is used, and the caret always ends up after the last character.
        if ( hasFocus() ){
            if ( focusSkin != null ){
                styledText = focusSkin.styleText(text);
            }
        } else{
            if ( unfocusSkin != null ){
                styledText = unfocusSkin.styleText(text);
            }
        }

        if (styledText == null) {
            styledText = text;
        }
        editText.setText(styledText);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Unlike setTextValue, no skin styling is applied. A null value clears the field and skips
     * moving the caret.
     */
    public void setTextChars(CharSequence chars){
        editText.setText(chars);
        if ( chars != null ){
            editText.setSelection(editText.getText().length());
        }
    }

    public void setVisibilityFlag(int visible) {
        editText.setVisibility(visible);
        setVisibility(visible);
    }

    public void setHint(String text) {
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(text);
    }
    
    /**
     * Converts size from sp to pixels with the activity's display metrics and spans it over the
     * whole hint, so the hint can differ in size from typed text. At a density scale of 2 and the
     * default font scale, 14 sp becomes 28 px. A non-null placeHolderText is one of the conditions
     * for updateBackground to use the placeholder background.
     */
    public void setPlaceHolder(String text, float size) {
        placeHolderText = text;
        editText.setEllipsize(TextUtils.TruncateAt.END);
        SpannableString ss = new SpannableString(text);
        Context context = KonyMain.getActContext();
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
        ss.setSpan(new AbsoluteSizeSpan(textSize, false), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }

    /**
     * Read live by the action-mode callback, the long-click listener and the clipboard step of the
     * touch handler, so changing it takes effect without reinstalling those hooks.
     */
    protected boolean selectable = true;
    /**
     * With selection off, a long press is consumed by the listener, and the action-mode callback
     * refuses to start and clears its menu. Turning selection back on removes both hooks. Each
     * hook is created at most once and then reused.
     */
    public void setSelectable(boolean selectablity){
        selectable = selectablity;
        editText.setLongClickable(selectable);
        editText.setTextIsSelectable(selectable);

        if ( selectable ){
            if ( actionModeCallback != null ){
                editText.setCustomSelectionActionModeCallback(null);
                actionModeCallback = null;
            }
            if ( longClickListener != null ){
                editText.setOnLongClickListener(null);
                longClickListener = null;
            }
        } else {
            if ( actionModeCallback == null ){
                actionModeCallback = new ActionMode.Callback(){
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return selectable;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        if ( !selectable ){
                            menu.clear();
                        }
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                    }
                };
            }
            if ( longClickListener == null ){
                longClickListener = new OnLongClickListener(){
                    @Override
                    public boolean onLongClick(View v) {
                        return !selectable;
                    }
                };
            }

            editText.setCustomSelectionActionModeCallback( actionModeCallback );
            editText.setOnLongClickListener(longClickListener);
        }
    }

    private ActionMode.Callback actionModeCallback;
    private View.OnLongClickListener longClickListener;

    /**
     * Rebuilds the filter array because setFilters replaces the whole set. Only the first entry
     * equal to remove is dropped, and add goes to the end; either argument may be null to only add
     * or only remove.
     */
    public void replaceFilter(InputFilter add, InputFilter remove) {
        InputFilter[] filters = editText.getFilters();
        ArrayList<InputFilter> newFilterList = new ArrayList<InputFilter>(Arrays.asList(filters));
        if (remove != null && newFilterList.contains(remove)) {
            newFilterList.remove(remove);
        }
        if (add != null) {
            newFilterList.add(add);
        }
        editText.setFilters(newFilterList.toArray(new InputFilter[newFilterList.size()]));
    }

    /**
     * A non-null string only replaces the stored characters when a filter is already installed,
     * since CharacterFilter reads allowedChars each time it runs. null removes the filter.
     */
    public void setAllowedCharacters(String chars) {
        if (chars == null) {
            replaceFilter(null, charFilter);
            allowedChars = null;
            charFilter = null;
        } else {
            allowedChars = chars;
            if (charFilter == null) {
                charFilter = new CharacterFilter();
                replaceFilter(charFilter, null);
            }
        }
    }

    /**
     * Drops every typed or pasted character that appears in allowedChars and keeps the rest, as
     * the contains check shows; with allowedChars "xy", input "axb" becomes "ab". Returning null
     * tells the framework to accept the source unchanged, which happens when nothing was dropped.
     */
    public class CharacterFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean keepOriginalText = true;
            StringBuilder filteredText = new StringBuilder(end - start);
            for (int i = start; i < end; i ++) {
                char letter = source.charAt(i);
                if (!allowedChars.contains("" + letter)) {
                    filteredText.append(letter);
                } else {
                    keepOriginalText = false;
                }
            }
            if (keepOriginalText) {
                return null;
            }
            // Spans from a spanned source are copied onto the filtered text, so styled or
            // composing input keeps its spans.
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(filteredText);
                TextUtils.copySpansFrom((Spanned) source, start, filteredText.length(), null, sp, 0);
                return sp;
            }
            return filteredText;
        }
    }

    /**
     * The plain field. It reports state changes back to updateFocusSkin, shares text-area
     * scrolling with its parent, tracks the soft-keyboard cycle in the outer keyboardState, and
     * pushes selection changes to the state store.
     */
    public class KonyEditText extends EditText implements ClockSource, ViewStateCallback {

        ClipboardManager clipboard ;
        
        public KonyEditText(Context context) {
            super(context);
            // Held for the touch handler, which clears the primary clip after a tap when selection
            // is disabled.
            clipboard = (ClipboardManager)KonyMain.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }

        /**
         * Emulates styles the typeface lacks: only bits that are asked for but missing from the
         * typeface get fake bold or a -0.25 skew. For example, style 3 with a bold typeface gives
         * need 2, so only the skew is applied. A style of zero or less turns both effects off.
         */
        @Override
        public void setTypeface(Typeface tf, int style) {
            if (style > 0) {
                super.setTypeface(tf);

                int typefaceStyle = tf != null ? tf.getStyle() : 0;

                int need = style & ~typefaceStyle;
                getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                getPaint().setFakeBoldText(false);
                getPaint().setTextSkewX(0);
                super.setTypeface(tf);
            }
        }

        @Override
        protected void drawableStateChanged() {
            // Called on focus, press and enabled changes, which keeps the skin in step with the
            // field's state.
            super.drawableStateChanged();
            updateFocusSkin();
        }

        
        @Override
        protected void onDetachedFromWindow() {
            // The key listener is dropped while the field is detached and rebuilt when it is
            // attached again.
            editText.setKeyListener(null);
            super.onDetachedFromWindow();
        }
        
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // refreshInputType runs first because setInputType installs its own key listener,
            // which applyKeyListener then replaces for the phone class.
            refreshInputType();
            applyKeyListener();
        }
        
        /**
         * direction is the finger's vertical travel. A negative value is an upward drag, which
         * scrolls the content further down, so it is refused at the bottom, where scrollY plus the
         * visible text height equals the scroll range; for example, range 600, visible height 200
         * and scrollY 400. A positive value is refused at the top, where scrollY is 0.
         */
        public boolean canScrollInDirection(int direction) {
            if (direction < 0 && (getScrollY() + getMeasuredHeight()
                    - getCompoundPaddingTop() - getCompoundPaddingBottom() == computeVerticalScrollRange())) {
                return false;
            } else if (direction > 0 && getScrollY() == 0) {
                return false;
            } else {
                return true;
            }
        }
        /**
         * Y position of the last DOWN event, kept so that ACTION_UP can tell a tap from a drag
         * over the whole gesture.
         */
        float lastTouchY = 0;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isEnabled() == false) return false; //Prevent popup keyboard for disabled editText
            // super runs first so that normal caret and selection handling happens before the
            // extra gesture logic.
            boolean status = super.onTouchEvent(event);
            if(textAreaMode) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchX = event.getX();
                    lastMoveY = event.getY();
                    lastTouchY = lastMoveY;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                    // In text-area mode, a mostly vertical move that the field cannot scroll hands
                    // the gesture back to the parent. Any other move keeps the gesture in the
                    // field and consumes the event, so UP handling below never sees MOVE events.
                    int yDiff = (int)(event.getY() - lastMoveY);
                    int xDiff = (int)(event.getX() - lastTouchX);
                    lastTouchX = event.getX();
                    lastMoveY = event.getY();

                    if (Math.abs(yDiff) > Math.abs(xDiff)) {
                        if (!canScrollInDirection(yDiff)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);

                    return true;
                }
            }

            // On release over a focused field the keyboard cycle advances. The opening is reported
            // only from IDLE and, in text-area mode, only when the finger moved less than
            // touchSlop vertically since DOWN, so a scroll is not taken for a tap.
            if (event.getAction() == MotionEvent.ACTION_UP && isFocused()){
                final InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                int yDiff = (int)(event.getY() - lastTouchY);
                if (imm.isActive(this)){
                    if (keyboardState == STATE_IDLE && (!textAreaMode || Math.abs(yDiff) < touchSlop)){
                        if (keyboardCallbacks != null) {
                            keyboardCallbacks.onKeyboardOpen();
                        }
                        KonyMain.onKeyboardOpened(TextBoxWidget.this);
                        keyboardState = STATE_PENDING;
                    }
                }
                // Posted so that it runs after the current touch handling. It clears focus if the
                // IME serves no view, forces the keyboard up unless the gesture was a text-area
                // drag, and toggles the keyboard when showSoftInput reports failure while the
                // field still has focus.
                post(new Runnable(){
                    @Override
                    public void run() {
                        if (!imm.isActive()) {
                            editText.clearFocus();
                        }
                        boolean doToggle = true;
                        if (textAreaMode && Math.abs(yDiff) >= touchSlop) {
                            doToggle = false;
                        }
                        if (doToggle) {
                            boolean shown = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                            // onEditStart only follows a reported opening, so it fires once per
                            // cycle even when later taps show the keyboard again.
                            if (keyboardCallbacks != null && keyboardState == STATE_PENDING ) {
                                keyboardCallbacks.onEditStart();
                            }
                            keyboardState = STATE_SHOWN;
                            if (!shown) {
                                if (editText != null) {
                                    if (editText.hasFocus()) {
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }
                            }
                        }
                        // With selection disabled, any clip on the clipboard is cleared after each
                        // tap. clearPrimaryClip needs API 28, so older levels leave the clip in
                        // place.
                        if (!getOuterWidget().selectable) {
                            ClipData mClipData = clipboard.getPrimaryClip();
                            if (mClipData != null) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    clipboard.clearPrimaryClip();
                                }
                            }
                        }

                    }
                }) ;
            }
            return status;
        }
        @Override
        public long getElapsedMillis() {
                return ThemeConfig.getConfigValue("TextAreaWidth");
        }

        /**
         * Returns the height used for sizing. In text-area mode with autoHeight it wraps (lines +
         * 1) times the line height, for example (3 + 1) × 40 = 160 px, through toSizeSpec with a
         * fixed mode value; otherwise it returns the configured text-area or text-box height.
         */
        @Override
        public long getStartTime() {
            if (textAreaMode) {
                if(autoHeight) {
                    int height = 0;

                    height = (editText.getLineCount() + 1) * editText.getLineHeight();
                    return FlexLayout.SizeSpec.toSizeSpec(Integer.valueOf(height), 805306368L);
                } else {
                    return ThemeConfig.getConfigValue("TextAreaHeight");
                }
            } else {
                return ThemeConfig.getConfigValue("TextBoxHeight");
            }
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            // After the framework updates the selection, startIndex and then endIndex are written
            // into the state store, if one was set through setStateListener.
            super.onSelectionChanged(selStart, selEnd);
            StateStore store = TextBoxWidget.this.textStateListener;
            if (store != null) {
                store.updateState("startIndex", selStart);
                TextBoxWidget.this.textStateListener.updateState("endIndex", selEnd);
            }
        }

        /**
         * inPixels is the flag set through setEnabled2 and returned by isActive; refreshState
         * reads it to decide whether a FlexLayout child may build its background yet. parentWidth
         * is remembered so that reset can reapply the last scaling.
         */
        private boolean inPixels = false;
        private int parentWidth;

        @Override
        public void setEnabled2(boolean inPixels) {
            this.inPixels = inPixels;
        }
    
        @Override
        public boolean isActive() {
            return inPixels;
        }
    
        @Override
        public void setIndex(int parentWidth) {
            // Recomputes padding from defaultPadding as a percentage of parentWidth with integer
            // division, so 3 at a width of 250 gives 7, then rebuilds the background. padding is
            // never null here when defaultPadding is set, because setPadding creates both.
            this.parentWidth = parentWidth;
            if (defaultPadding != null) {
                int l, t, r, b;
                l = defaultPadding.left;
                t = defaultPadding.top;
                r = defaultPadding.right;
                b = defaultPadding.bottom;
                padding.left = l * parentWidth / 100;
                padding.top = t * parentWidth / 100;
                padding.right = r * parentWidth / 100;
                padding.bottom = b * parentWidth / 100;
            }
            TextBoxWidget.this.updateBackground();
        }

        /**
         * These forwarding methods let callers that hold only the edit text reach the outer
         * widget's skin and background methods.
         */
        public void setUnfocusSkin(Skin skin) {
            TextBoxWidget.this.setUnfocusSkin(skin);
        }

        public void setFocusSkin(Skin skin){
            TextBoxWidget.this.setFocusSkin(skin);
        }

        public void updateBackground() {
            TextBoxWidget.this.updateBackground();
        }

        @Override
        public void reset()
        {
            // Reapplies the last parent width, which re-derives the padding and rebuilds the
            // background.
            setIndex(parentWidth);
        }      
        
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        	super.onLayout(changed, left, top, right, bottom);
        	// Keeps the blur overlay aligned with the field's new bounds after each layout.
        	if(shadowEffect!=null) {
        		shadowEffect.layoutOverlay(left, top, right, bottom);
        	}
        }
        
        @Override
        protected void dispatchDraw(Canvas canvas) {
        	super.dispatchDraw(canvas);
        	// Once the children are drawn, the overlay resets its draw state.
        	if(shadowEffect!=null) {
        		shadowEffect.resetDrawState();
        	}
        }
        
        /**
         * Read by focusSearch and requestFocusAndShowKeyboard. On an active form, only fields with
         * this flag accept focus.
         */
        boolean childOfModelContainer=false;

        // For the edit text this flag marks it as a child of a model container
        public void setAutoHeight(boolean isChildofModelContainer) {
            childOfModelContainer=isChildofModelContainer;
        }
        
        @Override
        public View focusSearch(int direction) {
            // When the current form is active, a found view that is not a flagged KonyEditText is
            // skipped by searching again from it in the same direction. Focus travel therefore
            // passes over other views until it reaches a flagged field or the search returns null.
            FormWidget formWidget = null;
            if(FlexContainer.getCurrent() != null) {
                formWidget = FlexContainer.getCurrent().getFormWidget();
            }
            View retView = super.focusSearch(direction);
            if(retView!=null && formWidget!=null && formWidget.isFormActive()) {
                if(retView instanceof KonyEditText){
                    KonyEditText temp = (KonyEditText)retView;
                    if(temp.childOfModelContainer)
                        return retView; // form level implementation to focus children of model container
                }
                return retView.focusSearch(direction);
            }
            return retView;
        }
        
        public String getWidgetName() {
            // Names the field type as a string; the auto-complete class returns only the outer
            // widget name.
            return "KonyTextView2" + ".KonyEditText";
        }
        
        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // When callbacks are registered, opening an input connection counts as the keyboard
            // opening: onKeyboardOpen is reported, the state becomes PENDING, and the connection
            // is wrapped so that its closing is reported too. Without callbacks, the framework
            // connection is returned as is and no state is tracked.
            final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
            if (inputConnection == null) {
                return null;
            }
            if (keyboardCallbacks != null) {
                keyboardCallbacks.onKeyboardOpen();
                keyboardState = STATE_PENDING;
                KonyMain.onKeyboardOpened(TextBoxWidget.this);
                return new KeyboardInputConnection(inputConnection);
            } else {
                return inputConnection;
            }
        }
        
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyboardCallbacks != null) {
                // ACTION_UP while PENDING and ACTION_UP while SHOWN are mutually exclusive, so one
                // back release fires the dismiss/close pair at most once. super is always called,
                // so the back key still reaches the framework.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyboardState == STATE_SHOWN) {
                    // A back press is reported on key down, only while the keyboard is shown; the
                    // close pair waits for the release.
                    keyboardCallbacks.onBackPressed();
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyboardState == STATE_PENDING) {
                        KonyMain.onKeyboardClosed(TextBoxWidget.this);
                        keyboardCallbacks.onKeyboardDismissStart();
                        keyboardCallbacks.onKeyboardClose();
                        keyboardState = STATE_IDLE;
                    }
                }
				if (event.getAction() == KeyEvent.ACTION_UP && keyboardState == STATE_SHOWN) {
                    KonyMain.onKeyboardClosed(TextBoxWidget.this);
                    keyboardCallbacks.onKeyboardDismissStart();
                    keyboardCallbacks.onKeyboardClose();
                    keyboardState = STATE_IDLE;
                }
            }
            return super.onKeyPreIme(keyCode, event);
        }
        
        /**
         * Lets the posted touch runnable read the outer widget's selectable flag.
         */
        final TextBoxWidget getOuterWidget() {
            return TextBoxWidget.this;
        }
    }
    
    /**
     * Within one cycle, onKeyboardOpen comes when a tap or an input connection opens the keyboard,
     * and onEditStart once the keyboard is asked to show. onBackPressed comes on back key down
     * while shown, and onKeyboardDismissStart with onKeyboardClose on the back release. Closing
     * the input connection instead sends onKeyboardClose alone.
     */
    public interface KeyboardCallbacks {
        void onKeyboardOpen();
        void onEditStart();
        void onKeyboardDismissStart();
        void onKeyboardClose();
        void onBackPressed();
    }

    /**
     * Installed only when callbacks exist; the false argument makes the wrapped target fixed.
     */
    class KeyboardInputConnection extends InputConnectionWrapper {

        public KeyboardInputConnection(InputConnection inputConnection) {
            super(inputConnection, false);
        }

        @Override
        public void closeConnection() {
            // Reports only while a cycle is open, so a close already sent by the back key, which
            // leaves the state IDLE, is not repeated.
            if (keyboardState == STATE_SHOWN || keyboardState == STATE_PENDING) {
                if (keyboardCallbacks != null) {
                    keyboardCallbacks.onKeyboardClose();
                }
                KonyMain.onKeyboardClosed(TextBoxWidget.this);
                keyboardState = STATE_IDLE;
            }
            super.closeConnection();
        }
    }

    /**
     * The auto-complete field shares the typeface, skin and sizing behavior of KonyEditText. It
     * has none of the touch, keyboard, selection-store or focus-search handling, and its height
     * ignores autoHeight.
     */
    class KonyAutoCompleteEditText extends AutoCompleteTextView implements ClockSource, ViewStateCallback {

        public KonyAutoCompleteEditText(Context context) {
            super(context);
        }

        @Override
        public void setTypeface(Typeface tf, int style) {
            if (style > 0) {
                super.setTypeface(tf);

                int typefaceStyle = tf != null ? tf.getStyle() : 0;

                int need = style & ~typefaceStyle;
                getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                getPaint().setFakeBoldText(false);
                getPaint().setTextSkewX(0);
                super.setTypeface(tf);
            }
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            updateFocusSkin();
        }

        @Override
        public long getElapsedMillis() {
            return ThemeConfig.getConfigValue("TextAreaWidth");
        }

        @Override
        public long getStartTime() {
            if (textAreaMode) {
                return ThemeConfig.getConfigValue("TextAreaHeight");
            }
            return ThemeConfig.getConfigValue("TextBoxHeight");
        }

        private boolean inPixels = false;
        private int parentWidth;

        @Override
        public void setEnabled2(boolean inPixels) {
            this.inPixels = inPixels;
        }

        @Override
        public boolean isActive() {
            return inPixels;
        }

        @Override
        public void setIndex(int parentWidth) {
            this.parentWidth = parentWidth;
            if (defaultPadding != null) {
                int l, t, r, b;
                l = defaultPadding.left;
                t = defaultPadding.top;
                r = defaultPadding.right;
                b = defaultPadding.bottom;
                padding.left = l * parentWidth / 100;
                padding.top = t * parentWidth / 100;
                padding.right = r * parentWidth / 100;
                padding.bottom = b * parentWidth / 100;
            }
            TextBoxWidget.this.updateBackground();
        }

        @Override
        public void reset() {
            setIndex(parentWidth);
        }

        public void setUnfocusSkin(Skin skin) {
            TextBoxWidget.this.setUnfocusSkin(skin);
        }

        public void setFocusSkin(Skin skin) {
            TextBoxWidget.this.setFocusSkin(skin);
        }

        public void updateBackground() {
            TextBoxWidget.this.updateBackground();
        }

        public String getWidgetName() {
            return "KonyTextView2";
        }
    }
    
    public void addTextWatcher(TextWatcher textWatcher){
        editText.addTextChangedListener(textWatcher);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }


    /**
     * The listener goes to the inner field, so focus reports come from the field rather than from
     * this wrapper.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener){
        editText.setOnFocusChangeListener(listener);
    }

    
    
    public void removeTextWatcher(TextWatcher textWatcher){
        editText.removeTextChangedListener(textWatcher);
    }
    
    /**
     * Both getters return the same inner field.
     */
    public View getEditTextView() {
        return editText;
    }

    public View getEditView() {
        return editText;
    }
    
    /**
     * Re-derives both backgrounds from the stored skins before rebuilding. This also restores a
     * focus background that updateBackground cleared when both backgrounds were the stock
     * drawable.
     */
    public void refreshSkins() {
        setUnfocusSkin( unfocusSkin );
        setFocusSkin(focusSkin);        
        updateBackground();
    }
    
    
    public void setSingleLineMode() {
        editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        // The text class is only added to inputFlags; it reaches the field at the next
        // refreshInputType.
        inputFlags |= InputType.TYPE_CLASS_TEXT;
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.LEFT|Gravity.CENTER);
    }
    
    /**
     * textAreaMode changes touch handling, adds the multi-line flag in setInputMode, and selects
     * the text-area heights in getStartTime.
     */
    private boolean textAreaMode;
    public void setMultiLine() {
        textAreaMode = true;
        editText.setMinLines(4);
        editText.setGravity(Gravity.LEFT|Gravity.TOP);
        // This condition holds on every SDK level except 20.
        if (KonyMain.sdkVersion <= 19 || KonyMain.sdkVersion >= 21) {
            // View scrollbar attributes, read to initialize the scrollbars through reflection
            int[] R = {16842851, 16842852, 16842853, 16842879, 16842856, 16842857, 16843433, 16843432, 16842974,
                    16842879, 16842854, 16842855, 16843099, 16843006, 16842880, 16843434};
            TypedArray a = null;
            try {
                // initializeScrollbars is a hidden View method, so it is called by reflection with
                // the listed attributes. Any failure is logged and the field carries on without
                // it, and the TypedArray is recycled either way.
                a = KonyMain.getAppContext().obtainStyledAttributes(R);
                Method m = View.class.getDeclaredMethod("initializeScrollbars", new Class[] {
                    TypedArray.class
                    });
                m.setAccessible(true);
                m.invoke(editText,new Object[] {a});
            } catch (ArrayIndexOutOfBoundsException exception) {
                KonyApplication.getLogger().log(0,"KonyTextView2","Something unecpected happend with intializing scrollbars received arrayindex exception");
            } catch (Exception e) {
                KonyApplication.getLogger().log(0,"KonyTextView2","Something unecpected happend with intializing scrollbars received exception");
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        editText. setVerticalScrollBarEnabled(true);
    }
    
    public void setPasswordMasked(boolean state) {
        // Turning masking on first removes a pending password state left by
        // setInputEnabled(false).
        if (state && passwordPending && ((inputFlags & 0x90) == 0x90)) {
            inputFlags &= ~0x90;
            passwordPending = false;
        }
        // The low four bits hold the input class. For the text class, masking adds the password
        // variation bit; with pendingShow set, the flags are instead replaced by text plus
        // password, and applyInputStyle(0) drops the tracked style variation. Unmasking removes
        // the bit and replays the input-enabled state and the stored style. Other classes only
        // switch the password transformation.
        if ((inputFlags & 0x0000000F) == InputType.TYPE_CLASS_TEXT) {
            if (state) {
                if ((inputFlags & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
                    if (pendingShow) {
                        inputFlags = InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        applyInputStyle(0);
                    } else {
                        inputFlags |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                }
            } else {
                if ((inputFlags & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    inputFlags &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    setInputEnabled(wrapEnabled);
                    applyInputStyle(imeStyle);
                }
            }
        } else {
            if (state) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(null);
            }
        }
        // The final flags are pushed to the field, with the key listener reapplied after them.
        refreshInputType();
        applyKeyListener();
    }

    public void setInputMode(int aAllowedInputMode) {
        // Mode 0 turns on password for text-class fields and masks other classes by
        // transformation; with the initial flags of 0, the class is not text, so only the
        // transformation is set. Modes 1 to 3 replace all of inputFlags with phone, text or
        // datetime, dropping capitalization and style bits while their masks stay recorded. Any
        // other value keeps the flags as they are.
        switch(aAllowedInputMode) {
            case 0:
                if ((inputFlags & 0x90) == 0x90) {
                    inputFlags &= ~0x90;
                }
                if ((inputFlags & 0x000F) == InputType.TYPE_CLASS_TEXT) {
                    inputFlags = InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                break;
            case 1:
                inputFlags = InputType.TYPE_CLASS_PHONE;
                break;
            case 2:
                inputFlags = InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                inputFlags = InputType.TYPE_CLASS_DATETIME;
                break;
            default:
        }

        // Text areas always get the multi-line flag, whatever mode was chosen.
        if (textAreaMode) {
            inputFlags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        refreshInputType();
        applyKeyListener();
    }
    
    public void setMinLines(int lines){
        editText.setMinLines(lines);
    }
    
    public void setMaxLength(final int aMaxlength) {
        // A negative length is ignored. The previous length filter is swapped out so only one
        // limit applies, and existing text is cut because filters only act on new input: a limit
        // of 5 on "abcdefg" leaves "abcde", and 0 empties the field.
        if (aMaxlength < 0) {
            return;
        }
        InputFilter.LengthFilter oldLengthFilter = null;
        if (lengthFilter != null) { //If already some length filter is set
            oldLengthFilter = lengthFilter;
        }
        lengthFilter = new InputFilter.LengthFilter(aMaxlength);
        replaceFilter(lengthFilter, oldLengthFilter);
        String text = getTextString();
        if (aMaxlength < text.length()) {
            editText.setText(text.substring(0, aMaxlength));
        }
    }

    public String getTextString() {
        return editText.getText().toString();
    }

    public void clearText() {
        // Clears the text in place, so text watchers such as the placeholder and height watchers
        // see the change.
        Editable editable = editText.getText();
        editable.clear();
    }
    
    /**
     * Detaches every cached drawable from its callback and drops it. It also removes the keyboard
     * callbacks, the field background, the selection hooks and the blur overlay, so that none of
     * them keeps referring to this view.
     */
    public void releaseResources() {
        if (defaultBackground != null) {
            defaultBackground.setCallback(null);
        }
        defaultBackground = null;
        if(stateBackground!=null) {
        	stateBackground.setCallback(null);
        }
        stateBackground = null;
        if (unfocusBackground != null) {
            unfocusBackground.setCallback(null);
        }
        unfocusBackground = null;
        if (focusBackground != null) {
            focusBackground.setCallback(null);
        }
        focusBackground = null;

        keyboardCallbacks = null;
        editText.setBackgroundDrawable(null);
        if ( actionModeCallback != null ){
            editText.setCustomSelectionActionModeCallback(null);
            actionModeCallback = null;
        }
        if ( longClickListener != null ){
            editText.setOnLongClickListener(null);
            longClickListener = null;
        }
				clearBlur();
    }

    public void setEditable(boolean settings){
        // Disabling also makes the field unfocusable; touch focusability is turned back on only
        // when enabling.
        editText.setEnabled(settings);
        editText.setFocusable(settings);
        if ( settings ){
            editText.setFocusableInTouchMode(settings);
        }
    }
    
    /**
     * The store receives the selection indices written by KonyEditText.onSelectionChanged.
     */
    public void setStateListener(StateStore listener) {
        textStateListener = listener;
    }

    private StateStore textStateListener;
    
    public void setAutoHeight(boolean autoHeight) {
        // Installs at most one height watcher, and removes it when the flag is turned off. The
        // watcher acts only when the line count changes, then sets the field height to (lines + 1)
        // × line height, for example (2 + 1) × 50 = 150 px. The field must already have layout
        // params, which attachView gives it.
        this.autoHeight = autoHeight;
        if (this.autoHeight == false) {
            if (heightWatcher != null) {
                editText.removeTextChangedListener(heightWatcher);
                heightWatcher = null;
            }
        } else if (heightWatcher == null) {
            heightWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (lastLineCount == editText.getLineCount()) {
                        return;
                    }
                    lastLineCount = editText.getLineCount();
                    computedHeight = (editText.getLineCount() + 1) * editText.getLineHeight();
                    editText.getLayoutParams().height = computedHeight;
                    editText.requestLayout();
                }
            };
            editText.addTextChangedListener(heightWatcher);
        }
    }

    public void setKeyboardCallbacks(KeyboardCallbacks keyboardCallbacks) {
        this.keyboardCallbacks = keyboardCallbacks;
    }
    
    /**
     * Builds the field's background and text colors from the current skins. With empty text and
     * both a placeholder skin and placeholder text, the placeholder background is used instead and
     * nothing else is changed.
     */
    public void updateBackground() {
    	if(isTextEmpty() && placeHolderSkin!=null && placeHolderText!=null) {
    		applyBackgroundPadding();
    		return;
    	}
        // The padding source is the same as in applyBackgroundPadding: container padding first,
        // else the stock background's padding. When the stock background reports none, neither
        // drawable is padded.
        Rect pad = new Rect();
        boolean isPaddingRequired = true;
        /*
         * Using Container level padding if available
         * Container level padding is calculated based on container width
         */
        if (padding != null) {
            pad = padding;
        } else if ((isPaddingRequired = defaultBackground.getPadding(pad))) {
            /* If global padding is not required to use
             * then application skin (or default skin) provided padding would be used
             */
        }
        if (isPaddingRequired) {
            if (unfocusBackground instanceof GradientShapeDrawable) {
                ((GradientShapeDrawable) unfocusBackground).setInsetPadding(pad);
            } else if (unfocusBackground instanceof BitmapDrawable) {
                editText.setPadding(pad.left, pad.top, pad.right, pad.bottom);
            }
            if (focusBackground instanceof GradientShapeDrawable) {
                ((GradientShapeDrawable) focusBackground).setInsetPadding(pad);
            } else if (focusBackground instanceof BitmapDrawable) {
                editText.setPadding(pad.left, pad.top, pad.right, pad.bottom);
            }
        }

        // Two stock drawables need no state switching, so the single-drawable branch is taken.
        if (unfocusBackground == defaultBackground && focusBackground == defaultBackground) {
            focusBackground = null;
        }
        // StateListDrawable uses the first matching entry, so the focused entry must come before
        // the enabled one. Constant size keeps the measured size the same when the state switches.
        if (focusBackground != null) {
            StateListDrawable drawable = new StateListDrawable();
            stateBackground = drawable;
            drawable.addState(LinearLayout.FOCUSED_STATE_SET, focusBackground);
            stateBackground.addState(DISABLED_STATE_SET, unfocusBackground);
            stateBackground.addState(LinearLayout.ENABLED_STATE_SET, unfocusBackground);
            ((DrawableContainer.DrawableContainerState) stateBackground.getConstantState()).setConstantSize(true);
            editText.setBackgroundDrawable(stateBackground);
        } else {
            editText.setBackgroundDrawable(null);
            editText.setBackgroundDrawable(unfocusBackground);
            // This check will work when there is no background set.
            if (unfocusBackground == defaultBackground) {
                editText.setPadding(pad.left, pad.top, pad.right, pad.bottom);
            }
        }

        // Text colors follow the same three states. Focused uses focusSkin's color, falling back
        // to unfocusSkin's and then black; disabled and enabled use unfocusSkin's color or black.
        int[][] states = new int[3][];
        states[0] = LinearLayout.FOCUSED_STATE_SET;
        states[1] = DISABLED_STATE_SET;
        states[2] = LinearLayout.ENABLED_STATE_SET;
        int[] colors = new int[3];
        Skin temp = null;
        int color = Color.BLACK;
        if ((temp = focusSkin) != null || (temp = unfocusSkin) != null) {
            color = temp.getColor();
        }
        colors[0] = color;
        if ((temp = unfocusSkin) != null) {
            color = temp.getColor();
        } else {
            color = Color.BLACK;
        }
        colors[1] = color;
        if ((temp = unfocusSkin) != null) {
            color = temp.getColor();
        } else {
            color = Color.BLACK;
        }
        colors[2] = color;
        textColorList = new ColorStateList(states, colors);
        editText.setTextColor(textColorList);
        // Runs last so that the skin matching the current focus is applied over the new colors.
        updateFocusSkin();
    }

    public void toggleInputFlag(int type) {
        // Types 1 to 3 swap the single tracked capitalization flag. Type 4 adds the
        // visible-password variation, which is not tracked and so stays set. Any other type
        // removes the tracked capitalization flag, and only refreshInputType runs afterwards, not
        // applyKeyListener.
        switch(type) {
            case 1:
                // The previous capitalization flag is cleared from inputFlags. Only one
                // capitalization flag is tracked at a time.
                inputFlags &= ~currentFlagMask;
                currentFlagMask = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                inputFlags |= currentFlagMask;
                break;
            case 2:
                inputFlags &= ~currentFlagMask;
                currentFlagMask = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                inputFlags |= currentFlagMask;
                break;
            case 3:
                inputFlags &= ~currentFlagMask;
                currentFlagMask = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                inputFlags |= currentFlagMask;
                break;
            case 4:
                inputFlags |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            default:
                inputFlags &= ~currentFlagMask;
                currentFlagMask = 0;
        }
        refreshInputType();
    }

    /**
     * Masks of the bits last added by toggleInputFlag and applyInputStyle, cleared before a new
     * bit is set. The booleans choose which key listener applyKeyListener builds.
     */
    private int currentFlagMask = 0, currentStyleMask = 0;
    private boolean allowSign = false, allowDecimal = false, phoneKeypad = false;

    public void applyInputStyle(int aInputStyle) {
        // The numeric options are reset on each call, so styles 5 to 8 and 12 only take effect
        // through applyKeyListener when the input class is phone. Styles 9, 10, 13, 14 and 16
        // replace the tracked variation bit, while 15 and unknown values remove it. Style 11 marks
        // widgetType so that refreshInputType builds a numeric password field.
        phoneKeypad = false;
        allowSign = false;
        allowDecimal = false;
        switch (aInputStyle) {
            case 5: //Keyboard Input Style - Numeric with Sign
                allowSign = true;
                break;
            case 6: //Keyboard Input Style - Numeric with Decimal
                allowDecimal = true;
                break;
            case 7: //Keyboard Input Style - Numeric with Sign and Decimal
                allowSign = true;
                allowDecimal = true;
                break;
            case 8: //Keyboard Input Style - Only Numeric
                allowSign = false;
                allowDecimal = false;
                break;
            case 9:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                inputFlags |= currentStyleMask;
                break;
            case 10:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = InputType.TYPE_TEXT_VARIATION_URI;
                inputFlags |= currentStyleMask;
                break;
            case 11:
                widgetType = aInputStyle;
                break;
            case 12: //Keyboard InputStyle - Phone Number
                phoneKeypad = true;
                break;
            case 13:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = InputType.TYPE_TEXT_VARIATION_URI;
                inputFlags |= currentStyleMask;
                break;
            case 14:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                inputFlags |= currentStyleMask;
                break;
            case 15:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = 0;
                inputFlags |= currentStyleMask;
                break;
            case 16:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                inputFlags |= currentStyleMask;
                break;
            default:
                inputFlags &= ~currentStyleMask;
                currentStyleMask = 0;
        }
        refreshInputType();
        applyKeyListener();
    }
    
    public void setAutofillImportance(int importance) {
        // Applies to the wrapper, not the field, and only on API 26 and later.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            this.setImportantForAutofill(importance);
        }
    }

    public void setAutofillHint(String hint) {
        // The hint is set on the field itself, which is also marked important for autofill; levels
        // below 26 ignore the call.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            editText.setAutofillHints(new String[]{hint});
        }
    }

    public void requestFocusAndShowKeyboard(){
        // The model-container check applies only to a KonyEditText; the auto-complete field always
        // proceeds to request focus.
        final FormWidget formWidget = (FlexContainer.getCurrent()!=null?FlexContainer.getCurrent().getFormWidget():null);
        // on an active form only children of a model container take focus
        if(formWidget!=null && formWidget.isFormActive() && editText instanceof KonyEditText && !((KonyEditText)editText).childOfModelContainer) {
            return;
        }
        editText.requestFocus();
        // The keyboard is shown from a posted runnable so that focus is in place first.
        // onEditStart only follows an opening already marked PENDING, and toggling is the fallback
        // when showSoftInput reports failure.
        editText.post(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean status = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                if (keyboardCallbacks != null && keyboardState == STATE_PENDING) {
                    keyboardCallbacks.onEditStart();
                }
                keyboardState = STATE_SHOWN;
                if(!status) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
    }

    public boolean focusHandled = true;

    public void setImeAction(int aIME_Action) {
        // Values 0 to 5 map to done, go, next, search, send and previous, and previous also needs
        // SDK 11. Other values leave the IME options unchanged.
        if (aIME_Action == 0) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else if (aIME_Action == 1) {
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        }
        else if (aIME_Action == 2) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        else if (aIME_Action == 3) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
        else if (aIME_Action == 4) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        }
        else if ((KonyMain.sdkVersion >= 11) && aIME_Action == 5) {
            editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
        }

    }

    /**
     * The argument goes straight to setCursorVisible, so true shows the cursor.
     */
    public void setCursorShown(boolean aCusorHidden) {
        editText.setCursorVisible(aCusorHidden);
    }

    public void applyKeyListener(){
        // Acts only when the input class is phone; other classes keep whatever listener
        // setInputType chose. Each listener reports the phone class so the phone keypad stays up:
        // a dialer listener for style 12, otherwise a digits listener with the sign and decimal
        // options. From API 26 the locale-taking constructor is used, with a null locale.
        if ((inputFlags & 0x000F) == InputType.TYPE_CLASS_PHONE) {
            if (phoneKeypad) {
                editText.setKeyListener(new DialerKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            } else if (Build.VERSION.SDK_INT < 26){
                editText.setKeyListener(new DigitsKeyListener(allowSign, allowDecimal) {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            } else {
                editText.setKeyListener(new DigitsKeyListener(null, allowSign, allowDecimal) {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }
        }
    }

    /**
     * ViewStateCallback calls are forwarded to the inner field, which holds the parent width and
     * the pixel flag.
     */
    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void setIndex(int aValue) {
        delegate.setIndex(aValue);
    }

    @Override
    public void setEnabled2(boolean inPixels) {
        delegate.setEnabled2(inPixels);
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    public void setTextStyle(int style) {
        // Only stored; applyInputStyle is not called here.
        imeStyle = style;
    }

    public void setShowKeyboardOnFocus(boolean showKeyboard) {
        showKeyboardOnFocus = showKeyboard;
    }

    public void setFocusPending(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

    public EditText getEditText() {
        return editText;
    }
    
    public void setBlur(float blur, float indexOfObscure) {
    	// Creates the overlay on first use and attaches it to the field on every call;
    	// indexOfObscure is truncated to an int.
    	if(shadowEffect==null) {
    		shadowEffect = new BlurOverlay();
    	}
    	shadowEffect.attachBlur(editText, blur, (int) indexOfObscure);
    }
    
    public void clearBlur() {
    	if(shadowEffect!=null) {
    		shadowEffect.detachBlur();
    		shadowEffect = null;
    	}
    }
    
    public String getWidgetName() {
        return "KonyTextView2";
    }

    public void attachView() {
        // Runs once; later calls return early. The field is added with editLayoutParams, so width
        // and height set before this call take effect when the field is added.
        if(attached){
            return;
        }
        setLayoutParams(layoutParams);
        addView(editText, editLayoutParams);
        refreshState();
        attached = true;
    }

    boolean attached = false;
    
    /**
     * Reapplies the input type and key listener, and rebuilds the suggestion adapter for
     * auto-complete fields. It then builds the background, unless the field sits in a FlexLayout
     * and has not been flagged through setEnabled2; in that case setIndex builds it later.
     */
    public void refreshState() {
        refreshInputType();
        applyKeyListener();
        if ( autoComplete && suggestions != null) {
            suggestionAdapter = new ArrayAdapter<String>(KonyMain.getAppContext(),  android.R.layout.simple_dropdown_item_1line, suggestions);
            AutoCompleteTextView v = (AutoCompleteTextView)editText;
            v.setThreshold(threshold);
            v.setAdapter(suggestionAdapter);
        }
        if (!(getEditView().getParent() instanceof FlexLayout) || ((ViewStateCallback)editText).isActive()) {
        	updateBackground();
        }
    }

    public void setAccessibilityHint(String hint) {
        // A null hint removes the field from accessibility on API 16 and later; on older levels it
        // only clears the description.
        if (hint != null) {
            editText.setContentDescription(hint);
            if (KonyMain.sdkVersion >= 16) {
            	 editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.sdkVersion >= 16) {
            	 editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
            	editText.setContentDescription("");
            }
        }
    }

    public View asView() {
        return this;
    }
    
    public void setTextGravity(int gravity){
        editText.setGravity(gravity);
    }
    
    /**
     * Only the field's layout params change; the wrapper keeps its own.
     */
    public void setLayoutHeight(int layoutHeight){
        editLayoutParams.height = layoutHeight;
    }
    
    public void setLayoutWidth(int layoutWidth){
        editLayoutParams.width = layoutWidth;
    }

    public void setInputEnabled(boolean enabled){
        // Disabling adds the no-suggestions flag. When the keyboard should show on focus and the
        // 0x80 bit is clear, it also adds the 0x90 bits and marks them pending. Enabling removes
        // no-suggestions, takes the pending bits off and replays the stored style. Each direction
        // returns early when no-suggestions is already in the wanted state, which skips
        // refreshInputType.
        wrapEnabled = enabled;
        if ( enabled ){
            if ((inputFlags&InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0) {
                return;
            }
            inputFlags &= ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            if (passwordPending && ((inputFlags & 0x90) == 0x90)) {
                inputFlags &= ~0x90;
                passwordPending = false;
                applyInputStyle(imeStyle);
            }
        } else{
            if (showKeyboardOnFocus && (inputFlags & 0x80) != 0x80) {
                inputFlags |= 0x90;
                passwordPending = true;
            }
            if ((inputFlags&InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                return;
            }
            inputFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        refreshInputType();
    }

    /**
     * lastState is -1 until the first change, 0 while the field is empty and 1 while it holds
     * text. Backgrounds are rebuilt only on a change between empty and non-empty: the first typed
     * character calls updateBackground, and later ones do nothing until the field is emptied.
     */
    public class PlaceholderWatcher implements TextWatcher {

        int lastState = -1;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isTextEmpty()) {
                if (lastState != 0) {
                    lastState = 0;
                    applyBackgroundPadding();
                }
            } else {    // Text is entered
                if (lastState != 1) {
                    lastState = 1;
                    updateBackground();
                }
            }
        }
    }

    public void applyPlaceHolderSkin(Skin skin) {
        // Does nothing when the platform version is below 8200. Otherwise it stores the skin,
        // derives its drawable, and keeps exactly one watcher installed while a skin is set,
        // removing it for null; the background is rebuilt at the end.
        if (KonyMain.platformVersion < 8200) {
            return;
        }
        placeHolderSkin = skin;
        setPlaceHolderSkinOnly(skin);
        if (placeHolderSkin != null) {
            if (placeHolderWatcher == null) {
                placeHolderWatcher = new PlaceholderWatcher();
                editText.addTextChangedListener(placeHolderWatcher);
            }
        } else {
            if (placeHolderWatcher != null) {
                editText.removeTextChangedListener(placeHolderWatcher);
                placeHolderWatcher = null;
            }
        }
        updateBackground();
    }
    
    
    
    public int[] getSelectionRange(){
    	// Returns the start and then the end of the selection; the two are equal when there is
    	// only a caret.
    	int[] array = new int[2];
    	array[0] = editText.getSelectionStart();
    	array[1] = editText.getSelectionEnd();
    	return array;
    }

	public void selectText(int startIndex, int endIndex) {
		// setSelection throws when either index lies outside the current text.
		editText.setSelection(startIndex, endIndex);
	}

	public void setHintColor(int color) {
	    editText.setHintTextColor(color);
    }

    public void setWeight(float weight) {
        // A width of 0 lets the weight decide this wrapper's size inside a LinearLayout parent.
        layoutParams.width=0;
        layoutParams.weight = weight;
    }

    public void setFillWidth(boolean fillWidth) {
        // Both the wrapper and the field are set, so the field fills the wrapper it sits in.
        layoutParams.width = (fillWidth?LayoutParams.FILL_PARENT:LayoutParams.WRAP_CONTENT);
        editLayoutParams.width = (fillWidth?LayoutParams.FILL_PARENT:LayoutParams.WRAP_CONTENT);
    }

    public void setFillHeight(boolean fillHeight) {
        layoutParams.height = (fillHeight ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
        editLayoutParams.height = (fillHeight ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT);
    }

    public void setGravity2(int gravity) {
        // Sets both how this wrapper is placed in its parent and how its content is placed inside
        // it.
        layoutParams.gravity = gravity;
        setGravity(gravity);
    }

    public void commitLayout() {
        // Reapplies the outer params, then refreshState, which also rebuilds the suggestion
        // adapter and may rebuild the background.
        this.setLayoutParams(layoutParams);
        refreshState();
    }
}
