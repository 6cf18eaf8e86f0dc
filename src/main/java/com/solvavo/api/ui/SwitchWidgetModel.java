/*
 * Backs a script-driven on/off switch widget with a native switch view, keeping every property in
 * the widget's key/value table and mirroring it onto the view once the view exists. The
 * constructors copy the recognised keys from the config tables. `getWidget` builds the view lazily
 * through `buildView`, which applies each stored value and then marks the widget as restored.
 * Later changes flow through `applyProperty` only in the restored state; `cleanup` releases the
 * view and returns the widget to the backup state so the next `getWidget` rebuilds it. User
 * toggles are written back as `selectedIndex` and can queue the `onSlide` callback onto the VM
 * thread handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import app.ui.AutomationManager;
import app.ui.SkinConverter;
import app.ui.WidgetConfigProvider;

/**
 * Input widget whose logical value is `selectedIndex`: 0 means switched on and any other number
 * means off.
 */
public class SwitchWidgetModel extends LuaWidget {

	/**
	 * Null until `buildView` runs and again after `cleanup`; `widgetState` tells whether it may be
	 * touched.
	 */
	private KonySwitch switchView = null;
	public static String KEY_LEFT_SIDE_TEXT = "leftSideText";
	public static String KEY_RIGHT_SIDE_TEXT = "rightSideText";
	public static String KEY_SELECTED_INDEX = "selectedIndex";
	public static String KEY_ON_SLIDE = "onSlide";
	/**
	 * Font settings are only stored here and handed to clones; nothing in this class applies them
	 * to the view.
	 */
	Object[] fontParams;

	/**
	 * Builds from one property table, with the switch's default configuration supplied to the base
	 * class.
	 */
	public SwitchWidgetModel(LuaTable propertyConfig) {
		super(propertyConfig, WidgetConfigProvider.getSwitchConfig());
	}

	/**
	 * Copies the reference widget's list and map into new containers, so later edits to either
	 * widget's own keys stay separate, while the stored values themselves are shared.
	 */
	public SwitchWidgetModel(SwitchWidgetModel referenceSwitch) {
		list = new Vector(
				referenceSwitch.list);
		this.map = new Hashtable(referenceSwitch.map);
	}

	/**
	 * `basicConfig` is read without a null check and so must be non-null; `layoutConfig` and
	 * `pspConfig` may be null and are then skipped.
	 */
	public SwitchWidgetModel(final LuaTable basicConfig,
			final LuaTable layoutConfig, final LuaTable pspConfig) {

		// The size argument is the total entry count of the three tables, with a null table
		// counting as zero: for example 5 basic, 3 layout and no psp entries give 8.
		super(0, (basicConfig != null ? basicConfig.map.size() : 0)
				+ (layoutConfig != null ? layoutConfig.map.size() : 0)
				+ (pspConfig != null ? pspConfig.map.size() : 0), 1.0f, true);

		this.mBasicConfig = basicConfig;
		this.mLayoutConfig = layoutConfig;
		this.mPspConfig = pspConfig;

		Object tableObj = null;

		// The id is copied unconditionally, even when absent; every other key below is stored only
		// when present, so unset properties keep their defaults.
		tableObj = basicConfig.getTable(ATTR_WIDGET_ID);
		super.setTable(ATTR_WIDGET_ID, tableObj);

		init(basicConfig, layoutConfig, pspConfig);

		if ((tableObj = basicConfig.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_SKIN, tableObj);
		}

		if ((tableObj = basicConfig
				.getTable(ATTR_WIDGET_HIGHLIGHT_ON_PARENT_FOCUS)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_HIGHLIGHT_ON_PARENT_FOCUS, tableObj);
		}

		if ((tableObj = basicConfig.getTable("leftSideText")) != LuaNil.nil) {
			super.setTable("leftSideText", tableObj);
		}

		if ((tableObj = basicConfig.getTable("rightSideText")) != LuaNil.nil) {
			super.setTable("rightSideText", tableObj);
		}

		if ((tableObj = basicConfig
				.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, tableObj);
		}

		// Visibility is the one basic property that gets an explicit default here: true when the
		// config omits it.
		if ((tableObj = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, tableObj);
		} else {
			super.setTable(ATTR_WIDGET_ISVISIBLE, true);
		}

		tableObj = basicConfig.getTable("onSlide");
		if (tableObj != LuaNil.nil) {
			super.setTable("onSlide", tableObj);
		}

		tableObj = basicConfig.getTable("selectedIndex");
		if (tableObj != LuaNil.nil) {
			super.setTable("selectedIndex", tableObj);
		}

		tableObj = basicConfig.getTable(ATTR_WIDGET_BLUR);
		if (tableObj != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_BLUR, tableObj);
		}
		
		tableObj = basicConfig.getTable(ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK);
		if (tableObj != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK, tableObj);
		}
		tableObj = basicConfig.getTable(ATTR_WIDGET_ENABLE);
		if (tableObj != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ENABLE, tableObj);
		}

		// layout
		if (layoutConfig != null) {
			// Layout keys come only from `layoutConfig`, so a basic table holding e.g. a margin
			// would not be picked up.
			if ((tableObj = layoutConfig.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ALIGNMENT, tableObj);
			}

			if ((tableObj = layoutConfig
					.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, tableObj);
			}

			if ((tableObj = layoutConfig.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING, tableObj);
			}

			if ((tableObj = layoutConfig.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN, tableObj);
			}

			if ((tableObj = layoutConfig
					.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, tableObj);
			}

			if ((tableObj = layoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, tableObj);
			}

			if ((tableObj = layoutConfig.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_VEXPAND, tableObj);
			}

		}

		// Only the animation setting is read from the platform-specific table.
		if (pspConfig != null) {
			if ((tableObj = pspConfig.getTable(ATTR_WIDGET_ANIMATION)) != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ANIMATION, tableObj);
			}
		}
	}

	/**
	 * Creates the native view and applies every stored property in one pass; afterwards the state
	 * is set to restored so `applyProperty`, `setVisibility` and similar calls start updating the
	 * view directly.
	 */
	private void buildView() {
		switchView = new KonySwitch(KonyMain.getActContext());
		Object tableObj = null;

		String LeftSideText = null;
		String RightSideText = null;

		// Non-string side texts, such as numbers, are shown through `toString()`.
		tableObj = super.getTable("leftSideText");
		if (tableObj != LuaNil.nil) {
			if (tableObj instanceof String) {
				LeftSideText = (String) tableObj;
			} else {
				LeftSideText = tableObj.toString();
			}
			switchView.setTextOn(LeftSideText);
		}
		tableObj = super.getTable("rightSideText");
		if (tableObj != LuaNil.nil) {
			if (tableObj instanceof String) {
				RightSideText = (String) tableObj;
			} else {
				RightSideText = tableObj.toString();
			}
			switchView.setTextOff(RightSideText);
		}

		// SKIN
		tableObj = (super.getTable(ATTR_WIDGET_SKIN));
		if (tableObj != LuaNil.nil) {
			Skin skin = SkinConverter.toSkin(tableObj);
			if (skin != null) {
				switchView.setSkin(skin);
			}
		}

		// highlightSkinOnParentFocus

		tableObj = super.getTable(ATTR_WIDGET_HIGHLIGHT_ON_PARENT_FOCUS);
		if (tableObj != LuaNil.nil) {
			switchView.setDuplicateParentState((((Boolean) tableObj).booleanValue()));
		}

		// visibility
		boolean Visible = true;
		// Visible defaults to true when the key is missing; a hidden widget keeps or drops its
		// space according to `VISIBILITY_MODE`.
		tableObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if (tableObj != LuaNil.nil) {
			Visible = ((Boolean) tableObj).booleanValue();
		}
		if (Visible)
			switchView.setVisibleRetainingSpace(VISIBILITY_MODE, View.VISIBLE);
		else
			switchView.setVisibleRetainingSpace(VISIBILITY_MODE, toViewVisibility(Visible));

		// vexpand
		tableObj = (super.getTable(ATTR_WIDGET_VEXPAND));
		// Only a true vexpand turns on fill-height; false or missing leaves the view's default.
		if (tableObj != LuaNil.nil
				&& ((((Boolean) tableObj).booleanValue()) == true)) {
			switchView.setFillHeight(true);
		}

		// Alignment
		tableObj = super.getTable(ATTR_WIDGET_ALIGNMENT);
		int alignment;
		// Codes 1–9 form a 3×3 grid read row by row: 1–3 top, 4–6 vertical centre, 7–9 bottom,
		// each left, centre, right. For example, 6 gives centre-vertical and right. Any other
		// number falls back to centre, and a missing key leaves the alignment unset.
		if (tableObj != LuaNil.nil) {
			alignment = ((Double) tableObj).intValue();
			switch (alignment) {
			case 1:
				switchView.setAlignment((Gravity.TOP | Gravity.LEFT));
				break;
			case 2:
				switchView.setAlignment((Gravity.TOP | Gravity.CENTER_HORIZONTAL));
				break;
			case 3:
				switchView.setAlignment((Gravity.TOP | Gravity.RIGHT));
				break;
			case 4:
				switchView.setAlignment((Gravity.CENTER_VERTICAL | Gravity.LEFT));
				break;
			case 5:
				switchView.setAlignment((Gravity.CENTER));
				break;
			case 6:
				switchView.setAlignment((Gravity.CENTER_VERTICAL | Gravity.RIGHT));
				break;
			case 7:
				switchView.setAlignment((Gravity.BOTTOM | Gravity.LEFT));
				break;
			case 8:
				switchView.setAlignment((Gravity.BOTTOM | Gravity.CENTER));
				break;
			case 9:
				switchView.setAlignment((Gravity.BOTTOM | Gravity.RIGHT));
				break;
			default:
				switchView.setAlignment(Gravity.CENTER);
			}
		}

		// Margin
		tableObj = (super.getTable(ATTR_WIDGET_MARGIN));
		if (tableObj != LuaNil.nil) {
			// Margin and padding are stored in script units and converted to pixels against the
			// parent widget each time they are applied.
			int[] margins = convertToScreenPixels(tableObj, parentWidget, false);
			switchView.setMargins(margins);
		}

		// Padding
		tableObj = (super.getTable(ATTR_WIDGET_PADDING));
		if (tableObj != LuaNil.nil) {
			int[] padding = convertToScreenPixels(tableObj, parentWidget, false);
			switchView.setPaddings(padding);
		}

		// Accessibility
		tableObj = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
		if (tableObj != LuaNil.nil && tableObj instanceof LuaTable) {
			Object hiddentableObj = ((LuaTable) tableObj)
					.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
			// Hidden flag encoding passed to the view: -1 when not specified, 0 when `a11yHidden`
			// is true, 1 when false.
			int a11yHidden = -1;
			if (hiddentableObj != LuaNil.nil) {
				if ((Boolean) hiddentableObj)
					a11yHidden = 0;
				else
					a11yHidden = 1;
			}
			String a11yLabel = getAccessibilityLabel((LuaTable) tableObj,
					null);
			switchView.setAccessibilityHint(a11yLabel, a11yHidden);
		}

		// Selected Index / Checked value
		tableObj = super.getTable("selectedIndex");
		// The stored number is truncated, so 0.4 counts as 0 (on) and any other value, including 2
		// or -1, is off.
		if (tableObj != LuaNil.nil) {
			int index = ((Double) tableObj).intValue();
			if (index == 0) {
				((Switch) switchView).setChecked(true);
			} else {
				((Switch) switchView).setChecked(false);
			}
		} else {
			// With no value given, the widget records 1 (off) so that reads of `selectedIndex`
			// match the view.
			super.setTable("selectedIndex", (double) 1);
			((Switch) switchView).setChecked(false);
		}
		
		// enable Haptic Feedback
				tableObj = super.getTable(ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK);
				if (tableObj != LuaNil.nil) {
					this.setEnableHapticFeedback(tableObj);
				}
		// enable or disable the switch
		widgetState = KONY_WIDGET_RESTORE;
		// Enabled state is applied only after the state becomes restored, because `setEnabled`
		// pushes to the view only in that state.
		tableObj = super.getTable(ATTR_WIDGET_ENABLE);
		if (tableObj != LuaNil.nil) {
			this.setEnabled((Boolean) tableObj);
		}
		// A weight requested before the view existed was only remembered; it is applied now that
		// the view is built.
		if (weightRequested) {
			setWeight();
		}
		((Switch) switchView)
				.setOnCheckedChangeListener(checkedChangeListener);

		// Events and the optional widget id are attached last, after the listener, once all
		// property values are in place.
		this.setWidgetEvents();
		if (KonyMain.widgetIdsEnabled) {
			setWidgetID(switchView);
		}
	}

	/**
	 * Runs on every user toggle and on any programmatic `setChecked` made while it is attached;
	 * `applyProperty` detaches it for script-side changes so these do not echo back as slides.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// selectedIndex 0 means the switch is on
			double selectedIndex = 1;
			// Maps the view's boolean back to the widget's encoding: checked gives 0, unchecked
			// gives 1.
			if (isChecked) {
				selectedIndex = 0;
			}
			SwitchWidgetModel.super.setTable("selectedIndex", selectedIndex);


			// In a flex-parented row template the new index is also reported to the segment's
			// data-change listener, so the row data can be kept in step with the widget.
			if(isParentTypeFlex() && (mSegUIWidgetDataChangeHolder != null&& segUIDataChangeListener!=null))
			{
				final LuaTable tab = new LuaTable();
				tab.setTable("selectedIndex", selectedIndex);
				segUIDataChangeListener.onWidgetDataChanged(SwitchWidgetModel.this,mSegUIWidgetDataChangeHolder,tab);
			}
			
			// Row context is looked up only when the widget sits in a row; it stays null otherwise
			// and is then left out of the callback arguments.
			LuaTable clickedRowInfo = null;
			if (rowInfoProvider != null)
				clickedRowInfo = rowInfoProvider.getRowContext(
						buttonView, rowData, true);
			
			// In record mode each toggle is logged as a switch "toggle" action together with its
			// row context.
			if(KonyApplication.automationEnabled){
				if(AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("widgetType","switch");
					map.put("ActionType", "toggle");
					KonyApplication.getAutomationManager().recordAction(map, SwitchWidgetModel.this, clickedRowInfo, null);
				}
			}
			
			// exec onSlide
			Object onslideFunc = SwitchWidgetModel.this.getTable("onSlide");
			if (onslideFunc != LuaNil.nil) {
				// Haptic feedback and the UI event report happen only when an `onSlide` handler
				// exists.
				if(enableHapticFeedback && widgetView!=null)
					widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				reportUIEvent("Touch", "Switch_onSlide");
				// The callback is not called here but posted as message 1 carrying the function,
				// with the widget under key0 and the row info under key1. The handler then runs it
				// on the VM thread's looper rather than on the UI thread.
				Message message = Message.obtain();
				message.what = 1;
				message.obj = onslideFunc;
				Bundle bundle = new Bundle(3);
				bundle.putSerializable("key0", SwitchWidgetModel.this);
				if(clickedRowInfo != null)
					bundle.putSerializable("key1", clickedRowInfo);
				message.setData(bundle);
				KonyMain.getVmThreadHandler().sendMessage(message);
			}
		}
	};

	@Override
	public boolean isInputWidget() {
		return true;
	}

	/**
	 * The built view is cached, so repeated calls return the same object; a rebuild happens only
	 * after `cleanup` has reset the state to backup.
	 */
	@Override
	public View getWidget() {
		if (widgetView != null) {
			return widgetView;
		}
		if (widgetState == KONY_WIDGET_BACKUP) {
			buildView();
		}
		// A flex parent gets the switch itself; other parents get a wrapper container, and that
		// container is what is cached and returned.
		if (isParentTypeFlex()) {
			switchView.applySkinDrawables();
			widgetView = switchView;
		} else {
			switchView.addToWrapper();
			widgetView = switchView.getContainer();
		}

		return widgetView;
	}

	@Override
	public View getViewForAutomation() {
		return (View) switchView;
	}
	
	/**
	 * Focus is requested only when the view exists. Touch-mode focusability is switched on just
	 * for the request so it can succeed while the device is in touch mode, and is then turned back
	 * off.
	 */
	@Override
	public void setFocus() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			((Switch) switchView).setFocusableInTouchMode(true);
			((Switch) switchView).requestFocus();
			((Switch) switchView).setFocusableInTouchMode(false);
		}
	}

	@Override
	public void setFontColor(Object[] skin) {
		fontParams = skin;
	}

	/**
	 * Stores the value first so a later `buildView` picks it up, and updates the view only if it
	 * is already built.
	 */
	@Override
	public void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
		if (widgetState == KONY_WIDGET_RESTORE){
			switchView.setVisibleRetainingSpace(VISIBILITY_MODE,
					toViewVisibility(visible));
		}
	}

	@Override
	public void setTable(Object attr, Object value) {
		// The view is updated only once it exists (LuaWidget.setTable applies the change then);
		// otherwise the value is just stored.
		super.setTable(attr, value);
	}

	@Override
	protected void applyProperty(String attr, Object value) {
		// Before the view is built, values are only kept in the table; `buildView` reads them
		// later.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		// The name is interned so the identity comparisons below match the literal and constant
		// keys.
		attr = ((String) attr).intern();
		if (attr == this.ATTR_WIDGET_ISVISIBLE) {
			if (value != null && value != LuaNil.nil) {
				boolean val = (Boolean) value;
				switchView.setVisibleRetainingSpace(VISIBILITY_MODE, toViewVisibility(val));
			}
		} else if (attr == ATTR_WIDGET_SKIN) {
			// A null or nil skin clears the skin on the view, but a value the converter cannot
			// turn into a skin leaves the current skin in place.
			if (value != null && value != LuaNil.nil) {
				Skin skin = SkinConverter.toSkin(value);
				if (skin != null) {
					applySkin(skin);
				}
			} else {
				applySkin((Skin) null);
			}
		} else if (attr == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
			// Runtime margin and padding changes need `commitLayout` to take effect, unlike at
			// build time when the view is not laid out yet.
			int[] margins = convertToScreenPixels(value, parentWidget, false);
			switchView.setMargins(margins);
			switchView.commitLayout();
		} else if (attr == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
			int[] padding = convertToScreenPixels(value, parentWidget, false);
			switchView.setPaddings(padding);
			switchView.commitLayout();
		} else if (attr == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
			// Same hidden-flag encoding as in `buildView`, but a missing label defaults to an
			// empty string; clearing the config resets the view to an empty label and -1.
			if (value != null && value instanceof LuaTable) {
				Object hiddentableObj = ((LuaTable) value)
						.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
				int a11yHidden = -1;
				if (hiddentableObj != LuaNil.nil) {
					if ((Boolean) hiddentableObj)
						a11yHidden = 0;
					else
						a11yHidden = 1;
				}
				String a11yLabel = getAccessibilityLabel((LuaTable) value,
						"");
				switchView.setAccessibilityHint(a11yLabel, a11yHidden);
			}
			else if(value == null || value == LuaNil.nil) {
				switchView.setAccessibilityHint("", -1);
			}
		} else if (attr == ATTR_WIDGET_HIGHLIGHT_ON_PARENT_FOCUS) {
			if (value != null && value != LuaNil.nil) {
				switchView.setDuplicateParentState(((Boolean) value).booleanValue());
			} else {
				switchView.setDuplicateParentState(false);
			}

			// Drawables are reapplied because duplicating the parent's state changes which state
			// the skin draws.
			switchView.applySkinDrawables();
		} else if (attr == "selectedIndex") {
			// Nil or null is ignored here, so clearing `selectedIndex` from a script leaves the
			// switch where it is.
			if (value != null && value != LuaNil.nil) {
				((Switch) switchView)
						.setOnCheckedChangeListener(null);
				// The listener is detached around `setChecked` so a script-side change neither
				// fires `onSlide` nor rewrites the value just stored.
				int index = ((Double) value).intValue();
				if (index == 0) {
					((Switch) switchView).setChecked(true);
				} else {
					((Switch) switchView).setChecked(false);
				}
				((Switch) switchView)
						.setOnCheckedChangeListener(checkedChangeListener);
			}
		} else if (attr == "leftSideText") {
			if (value != null && value != LuaNil.nil) {

				String viewText = null;
				if (value instanceof String) {
					viewText = (String) value;
				} else {
					viewText = value.toString();
				}
				switchView.setTextOn(viewText);
			}
		} else if (attr == "rightSideText") {
			if (value != null && value != LuaNil.nil) {

				String viewText = null;
				if (value instanceof String) {
					viewText = (String) value;
				} else {
					viewText = value.toString();
				}
				switchView.setTextOff(viewText);
			}
		}
		else if( attr == ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK){
			this.setEnableHapticFeedback(value);
		}
		else {
			super.applyProperty(attr, value);
		}
	}

	/**
	 * Releases the view and returns to the backup state; the stored properties stay, so a later
	 * `getWidget` rebuilds an equal view.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		if (switchView != null) {
			switchView.releaseResources();
		}
		switchView = null;
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public String toString() {
		return "SwitchWidgetModel: " + getTable(ATTR_WIDGET_ID);
		}

	/**
	 * Extended widgets are cloned through the extension path; others use the copy constructor.
	 * Either way, font, visibility and, under right-to-left mirroring, swapped left/right and
	 * padding values are then applied to the clone.
	 */
	@Override
	public LuaWidget createClone() {
		Object obj = null;
		SwitchWidgetModel widget = null;
		if ((super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil)
				&& ((boolean) (Boolean) super
						.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) == true) {
			obj = createExtendedWidgetClone(this);
			widget = (SwitchWidgetModel) obj;
			copyReferanceWidgetProperties(widget);
		} else {
			widget = new SwitchWidgetModel(this);
			widget.copyProperties(this);
		}
		widget.setSegUIWidgetType();
		widget.setFontColor(fontParams);
		Object val = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if(val != LuaNil.nil && val != null)
			widget.setVisibility((Boolean)val);
		// Mirroring is skipped when this widget's layout is already swapped, so the left/right
		// values are not swapped back.
		if (!isLayoutSwaped) {
			if (this.isMirroringFlexPropertiesRequiredForRTL()) {
				widget.swapLeftAndRightProperties();
				Object tempProperties;
				if ((tempProperties = widget.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil ) {
					Object leftRighttemp = swapRTLPaddingValues(tempProperties);
					widget.setTable(ATTR_WIDGET_PADDING, leftRighttemp);
				}
			}
		}
		return widget;

	}

	@Override
	public LuaWidget getParent() {
		return parentWidget;
	}

	/**
	 * The request is always remembered in `weightRequested`, so a call made before the build is
	 * replayed by `buildView`.
	 */
	@Override
	public void setWeight() {
		weightRequested = true;
		if (widgetState == KONY_WIDGET_RESTORE) {
			Object tableObj = null;
			float weight = 0.0f;
			tableObj = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
			if (tableObj != LuaNil.nil) {
				// The weight is a percentage: 50 becomes 0.5 on the view, while 0 or a negative
				// value is ignored.
				weight = ((Double) tableObj).floatValue();
				if (weight > 0) {
					switchView.setWeight((weight / 100f));
				}
			}
		}
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	/**
	 * Stored as a property so the state survives a rebuild; the view follows it only when it
	 * exists.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setTable(ATTR_WIDGET_ENABLE, new Boolean(isEnabled));
		if (widgetState == KONY_WIDGET_RESTORE)
			switchView.setEnabled2(isEnabled);

	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	/**
	 * Requires a built view; `applyProperty` reaches it only in the restored state.
	 */
	public void applySkin(Skin skin) {
		switchView.setSkin(skin);
		switchView.applySkinDrawables();
	}

	/**
	 * Declares types only for the label and skin keys; all other properties are left out of this
	 * map.
	 */
	@Override
	public Hashtable getProperties() {
		Hashtable<String, String> propsHash = new Hashtable<String, String>();
		propsHash.put(LuaWidget.ATTR_WIDGET_LABEL, "string");
		propsHash.put(LuaWidget.ATTR_WIDGET_SKIN, "table");
		return propsHash;
	}

	@Override
	public Object getProperty(final String id) {

		Object obj = null;
		obj = super.getTable(id);
		return obj;
	}

	@Override
	public String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	@Override
	public String getType() {
		return "Switch";
	}

	/**
	 * Re-runs the pixel conversion of the stored padding and margin after a rotation, then commits
	 * the layout once for both.
	 */
	@Override
	public void handleOrientationChange(int nOldOrientation) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		Object tableObj = null;
		tableObj = super.getTable(ATTR_WIDGET_PADDING);
		if (tableObj != null && tableObj != LuaNil.nil) {
			int[] padding = convertToScreenPixels(tableObj, parentWidget, false);
			switchView.setPaddings(padding);
		}

		tableObj = super.getTable(ATTR_WIDGET_MARGIN);
		if (tableObj != null && tableObj != LuaNil.nil) {
			int[] margins = convertToScreenPixels(tableObj, parentWidget, false);
			switchView.setMargins(margins);
		}
		switchView.commitLayout();
	}

	@Override
	public void setWidth(int width) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			switchView.setWidth(width);
			switchView.commitLayout();
		}
	}

	@Override
	public void setHeight(int height) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// Fill-height is cleared first so an explicit height is not overridden by an earlier
			// vexpand.
			switchView.setFillHeight(false);
			switchView.setHeight(height);
			switchView.commitLayout();
		}
	}
	
	@Override
	public String getWidgetDefaultProperty() {
		return "selectedIndex";
	}
	
	/**
	 * `onSlide` is listed first, ahead of the base widget's default events.
	 */
	@Override
	public String[] getWidgetDefaultEvents() {
		return CommonUtil.mergeArrays(
				new String[] { "onSlide" }, super.getWidgetDefaultEvents());
	}
	
	/**
	 * Once the base class has parsed the value, an enabled blur is clamped to 100 (150 becomes
	 * 100) and applied. Blur disabled or a negative value resets to 0 and tears down the effect.
	 * Enabled with exactly 0 matches neither branch and leaves the view unchanged.
	 */
	@Override
	public void applyBlurOnView(Object value) {
		super.applyBlurOnView(value);

		if (this.mBlurEnabled && mBlurValue > 0) {
			if (mBlurValue > 100) {
				mBlurValue = 100;
			}
			switchView.setBlur(mBlurValue, getZIndex());
		} else {
			if (!this.mBlurEnabled || mBlurValue < 0) {
				mBlurValue = 0;
				switchView.destroy();
			}
		}

	}
}
