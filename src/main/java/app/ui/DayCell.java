package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.Skin;

import java.util.Calendar;

/**
 * A square calendar day cell that draws its own background and day label. It lives inside a
 * private container, and the container, not this view, is what gets added to the grid.
 */
public class DayCell extends TextView {

	/** Interface for implementing listener for day click. */
	public interface DayClickListener {
		/**
		 * Listens to when each cell of the calendar is clicked.
		 * @param dayCell  Cell that was clicked.
		 */
		public void onDayClick(final DayCell dayCell);
	};

	/** Used internally for the cell layout purposes. */
	private class CellContainer extends RelativeLayout {
		public CellContainer(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Forces the height to equal the offered width, so every cell is square whatever
			// height the parent allows. A width of 120 gives a 120x120 cell.
			setMeasuredDimension(width, width);
		}
	}

	/**
	 * Gesture listener for swipe left and right to move 
	 * a calendar forward and backward.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The horizontal travel must exceed swipeThreshold. A right swipe goes to the previous
			// month and a left swipe to the next. Returning true makes onTouchEvent consume the
			// event, so no day click fires.
			if (e1.getX() < e2.getX() && (e2.getX() - e1.getX()) > calendar.swipeThreshold) {
                // Backward Animation
                calendar.previousMonth();
                return true;
			} else if (e1.getX() > e2.getX() && (e1.getX() - e2.getX()) > calendar.swipeThreshold) {
                // Forward animation.
                calendar.nextMonth();
                return true;
			}
			invalidate(); // To update focus visual effect.
			return false;
		}
	}

	GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	/* Member Variables */

	/** Calendar widget. */
	private CalendarWidget calendar;

	/** Border width inset from the cell bounds. */
	private int borderWidth = 1;
	private boolean dayEnabled = false;
	private boolean stateEnabled = false;
	private boolean dateSkin = false;

	/** This view contains the cell. */
	private CellContainer container = null;

	/** Year of this cell. */
	private int year = 0;

	/** Month of this cell. */
	private int month = 0;	

	/** Day of this cell. */
	private int day = 0;	

	/** Day click listener. */
	private DayClickListener clickListener = null;

	/** Used to draw the text on the cell. */
	private Paint paint = new Paint();

	/** Bounding rectangle for this cell. */
	private RectF bounds = new RectF();

	/** Text to be dtawn on this cell. */
	private String text = "";

	/** Whether they cell is currently selected. */
	private boolean selected = false;

	/** Whether they cell is enabled. */
	private boolean enabled = false;

	/** Whether they cell is today's date. */
	private boolean today = false;

	/** Whether they cell is a holiday. */
	private boolean holiday = false;

	private boolean showInactive = true;

	/** Whether the day cell is associated with the active month. */
	private boolean inActiveMonth = false;

	/** Whether the cell is in pressed state. */
	private boolean pressed = false;

	/** Hold the customized celltemplate view */
	private View cellTemplateView = null;

	/** Text alignment, 1 to 9 in keypad order (5 is centered). */
	private int textAlign = 5;

    /**
     * Constructor.
     * @param context  The context.
     */
	public DayCell(CalendarWidget calendar, Context context, int borderWidth, int textSize) {
		super(context);
        this.calendar = calendar;
		setFocusable(true);
		
		// This view fills the container and is pinned to its top-left, under any template added
		// later.
		RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        this.borderWidth = calendar.getCellBorderWidth();

		// Basic text paint initialization.
		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setFakeBoldText(true);
		paint.setTextSize(textSize);
		paint.setUnderlineText(false);

		// To hold cell layout.
		container = new CellContainer(context);
		
		LinearLayout.LayoutParams contlparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Equal weights share the row width evenly among the cells.
		contlparams.weight = 1;
		container.setLayoutParams(contlparams);
		container.addView(this, lparam);
	}

	/**
	 * Line height is descent minus ascent. Ascent -30 and descent 8 give 38.
	 */
	private int textHeight() {
		return (int) (-paint.ascent() + paint.descent());
	}

    /**
     * Draws cell background given the current flags.
     * @param canvas     The canvas to draw the cell.
     * @param focused    Whether the cell is currently focused.
     */
	private void drawBackground(Canvas canvas, boolean focused) {

		if (selected || focused) {
			
			Drawable background = null;
			// In view mode 1, days outside the active month keep the default background even when
			// selected or focused. Their label is not drawn at all.
			if (calendar.getViewMode() == 1 && !inActiveMonth) {
				background = calendar.getDefaultBackground();
			} else {
				if (focused) {
					background = calendar.getFocusedBackground();
				}
	
				// Draw selected cell background.
				if (selected) {
					background = calendar.getSelectedDayBackground();
				}
			}
			
			if (background != null) {
				background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
				background.draw(canvas);
			}
		} else if (dateSkin && inActiveMonth) {
			// Draw custom date skin if one is specified.
			Drawable background = calendar.getSelectedBackground();
			
			if(background != null) {
				background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
				background.draw(canvas);
			}
		}
		else {
			// "Start-up" means neither dayEnabled nor stateEnabled is set. drawLabel repeats this
			// test, so the two must stay in step or the skin and background will disagree.
			boolean startUp = false;
			if(!dayEnabled && !stateEnabled) {
				startUp = true;
			}

			if(!startUp) {
				Drawable background = null;
				if (inActiveMonth) {
					if (dayEnabled) {
						background = calendar.getPressedBackground();
					}
				
					if(background == null) {						
						if (enabled) {
							background = calendar.getActiveBackground();
						} else {
							background = calendar.getDefaultBackground();
						}
					}
				}
				else {
					background = calendar.getDefaultBackground();
				}

				// Draw background if one is specified.
				if (background != null) {
					background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
					background.draw(canvas);
				}
			}
			else {

				if(today) {
					Drawable background = null;
					
					// Display default date skin in application mode if today's date isn't from month that is specified. 
					if(calendar.getViewMode() == 1 && !inActiveMonth) {
						background = calendar.getDefaultBackground();
					} else {
						background = calendar.getTodayBackground();
					}
					
					if(background != null) {
						background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
						background.draw(canvas);
					}
					
				} else if(enabled && inActiveMonth){

					Drawable background = null;
					if(holiday) {
						background = calendar.getHolidayBackground();
					}
					else {
						background = calendar.getActiveBackground();
					}


					background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
					background.draw(canvas);
				}
				else if(!showInactive && inActiveMonth){
					Drawable background = null;
					background = calendar.getHolidayBackground();
										
					background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
					background.draw(canvas);
				}
				else {
					Drawable background = null;
					background = calendar.getDefaultBackground();
										
					background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
					background.draw(canvas);
				}


			}
		}
	}

	/**
	 * Plays a short alpha animation as press feedback.
	 * @param target  View to apply animation.
	 */
	public static void playPressAnimation(View target) {
		// Fades from half to full opacity over 100 ms.
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(100);
		animation.startNow();
		target.startAnimation(animation);
	}
		
	/** @return View that holds this cell. */
	public View getContainerView() {
		return container;
	}
	
	/** @return <code>true</code> if this day is selected. */
	public boolean isDaySelected() {
		return selected;
	}
	
	/** @param isSelected  Sets whether this day is selected. */
	@Override
	public void setSelected(boolean isSelected) {
		// Repaints only when the value actually changes.
		if (selected != isSelected) {
			selected = isSelected;
			invalidate();
		}
	}

	/** @param isEnabled  Sets whether this is enabled. */
	public void setDayEnabled(boolean isEnabled) {
		// Does not repaint, so the caller must invalidate to show the change.
		enabled = isEnabled;
	}
	
	/** @return <code>true</code> if this day is enabled. */
	public boolean isDayEnabled() {
		return enabled;
	}

	/**
	 * Sets the date for this cell.
	 * @param year   Year.
	 * @param month  Month. (0 based)
	 * @param day    Day. (1 Based)
	 */
	public void setDate(int year, int month, int day, boolean today, boolean holiday, int current) {
		this.year = year;
		this.month = month;
		this.day = day;

		// Looks up a localized label keyed by day number. When the result is null or empty, the
		// plain decimal day is used.
		String nlsText = (String) I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{"platform.calendar." + this.day});
		if(null != nlsText && nlsText.length() > 0) {
			text = nlsText;
		} else {
			text = Integer.toString(this.day);
		}

		// Compares only the month against current. The year plays no part.
		inActiveMonth = (this.month == current);
		this.today = today;
		this.holiday = holiday;
	}

	/**
	 * @return <code>true</code> if this day is associated
	 * with the active month.
	 */
	public boolean isInActiveMonth() {
		return inActiveMonth;
	}

	public void setShowInactive(boolean showInactive) {
		this.showInactive = showInactive;
	}

	/** Re-assigns click listener to listen to cell click events. */
	public void setDayClickListener(DayClickListener listener) {
		clickListener = listener;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Fires the day click in addition to the default handling. The return value stays
                // whatever super reported.
                performDayClick();
        }
        return handled;
    }

    public void performDayClick() {
		if (clickListener != null) {
			clickListener.onDayClick(this);
		}
	}
	
    @Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Focus changes alter the drawn state, so the cell is repainted.
		invalidate(); // Force date to be re-painted.
	}
		
    @Override
	public void sendAccessibilityEvent(int eventType) {
		// The month index is used directly into MONTH_KEYS, so it must be 0..11. A format starting
		// "dd" reads "day month year", one starting "MM" or "mm" reads "month day year", and any
		// other format leaves the description empty.
		String monthName = (String) I18nResolver.getInstance(KonyMain.getAppContext()).resolve(new Object[]{CalendarWidget.MONTH_KEYS[month]});
		if(null == monthName || monthName.length() == 0) {
			monthName = MonthNames.getMonthName(month);
		}
		String calDate = "";
		String dateFormat = calendar.getDateFormat();
		if(dateFormat.startsWith("dd")) {
			calDate += day;
			calDate += " " + monthName + " " + year;
		}
		else  if(dateFormat.startsWith("MM") || dateFormat.startsWith("mm")) {
			calDate += monthName;
			calDate += " " + day + " " + year; 
		}
		setContentDescription(calDate);
		super.sendAccessibilityEvent(eventType);
    }

	/** @return <code>Calendar</code> equivalent of this cell. */
	public Calendar toCalendar() {
		Calendar calDate = Calendar.getInstance();
		// Clears every field first so the hour, minute and second are zero instead of the current
		// time.
		calDate.clear();
		calDate.set(Calendar.YEAR, year);
		calDate.set(Calendar.MONTH, month);
		calDate.set(Calendar.DAY_OF_MONTH, day);
		return calDate;
	}
	
	@Override
    public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Cover the visibility of gridcell either shown/hide.
		container.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {

		// If the view is invisible, omit the rendering.
		if (getVisibility() == View.GONE) {
			return;
		}
		
		super.onDraw(canvas);

		int width = container.getMeasuredWidth();
		// The bounds come from the container's square measure and are inset on every side. A width
		// of 100 with border 1 gives 1..99.
		bounds.set(0, 0, width, width);
		bounds.inset(borderWidth, borderWidth);

        boolean focused = isPressedOrFocused();
        drawBackground(canvas, focused);
		
		if ( calendar.getViewMode() == 1) {
			if (inActiveMonth) {
				drawLabel(canvas, focused);
			}
		} else {
			drawLabel(canvas, focused);
		}
	}

    public void drawLabel(Canvas canvas, boolean focused) {
        paint.setUnderlineText(false);
        paint.setTextSkewX(0f);
		// The paint is shared across draws, so the underline is reset each time. Today is
		// underlined unless a date skin is active.
		if(today && !dateSkin) {
			paint.setUnderlineText(true);
		}
        // Draw text.
		float pos_x = (int) bounds.right - (int)bounds.width() / 2 - (int)paint.measureText(text) / 2;
		// Centers the baseline vertically. Ascent is negative, so subtracting it moves the
		// baseline down. With bottom 99, height 98, ascent -30 and descent 8, text height is 38,
		// so y = 99 - 49 - 19 + 30 + 1 = 62.
		float pos_y = (int) bounds.bottom - (int)bounds.height() / 2 - textHeight() / 2 - (int)paint.ascent() + 1; 
	    // Keypad order runs from 1 top-left to 9 bottom-right. Case 5 and any value outside 1..9
	    // keep the centered position. Cases 2, 4, 6 and 8 change only one axis.
	    switch (textAlign) {
		    case 1:
		    	pos_x = bounds.left;
		    	// Top rows put the baseline one text size below the top, less the descent, so the
		    	// glyphs sit just inside the cell.
		    	pos_y = bounds.top + paint.getTextSize() - paint.descent();
		        break;
		    case 2:
		    	pos_y = bounds.top + paint.getTextSize() - paint.descent();
		        break;
		    case 6:
		    	pos_x = (int) bounds.right - (int)paint.measureText(text);
		        break;
		    case 8:
		    	pos_y = bounds.bottom - 1;
		        break;
		    case 4:
		    	pos_x = (int) bounds.left;
		        break;
		    case 3:
		    	pos_x = bounds.right - paint.measureText(text);
		    	pos_y = bounds.top + paint.getTextSize() - paint.descent();
		        break;
		    case 9:
		    	pos_x = bounds.right - paint.measureText(text);
		    	pos_y = bounds.bottom - 1;
		        break;
		    case 7:
		    	pos_x = bounds.left;
		    	pos_y = bounds.bottom - 1;
		        break;
	    }
		Skin theSkin = null;

		// When a cell is both selected and focused, focused wins here because it is assigned last.
		// The background reverses this, with selected winning.
		if(selected || focused) {
	        if (selected) {
				theSkin = calendar.selectedSkin;
	            paint.setColor(calendar.selectedColor);
	        }
	        if (focused) {
				theSkin = calendar.focusedSkin;
	            paint.setColor(calendar.focusedColor);
	        }
		} else if(dateSkin && inActiveMonth) {
			theSkin = calendar.highlightSkin;
			paint.setColor(calendar.highlightColor);
		} else {
	        boolean startUp = false;
	        if(!dayEnabled && !stateEnabled){
				startUp = true;
			}
		
			if(startUp) {
				if(today) {
					theSkin = calendar.todaySkin;
					paint.setColor(calendar.todayColor);
				} else if(enabled && inActiveMonth) {
					if(holiday) {
						theSkin = calendar.holidaySkin;
						paint.setColor(calendar.holidayColor);
					} else {
						theSkin = calendar.activeSkin;
						paint.setColor(calendar.activeColor);
					}
				} else {
					if(!showInactive && inActiveMonth) {
						theSkin = calendar.holidaySkin;
						paint.setColor(calendar.holidayColor);
					} else {
						theSkin = calendar.inactiveSkin;
						paint.setColor(calendar.inactiveColor);
						// Must follow setColor, because setColor replaces the alpha with the
						// color's own alpha.
						paint.setAlpha(136);
					}
				}
			}
			else {
				if (inActiveMonth) {
					// -1 means no pressed color is set.
					if(dayEnabled && calendar.pressedColor != -1) {
						paint.setColor(calendar.pressedColor);
						theSkin = calendar.pressedSkin;
					}
					else if (enabled) {
						theSkin = calendar.activeSkin;
						paint.setColor(calendar.activeColor);
					} else {
						theSkin = calendar.inactiveSkin;
						paint.setColor(calendar.inactiveColor);
						paint.setAlpha(136);
					}
				} else {
					theSkin = calendar.inactiveSkin;
					paint.setColor(calendar.inactiveColor);
					paint.setAlpha(136);
				}
			}


		}

		// Skin fonts apply only when customFontEnabled is set and a skin was chosen. The skin size
		// is in sp and is converted to pixels.
		if(calendar.customFontEnabled && theSkin != null){
			if(theSkin.getFontStyle() == Typeface.BOLD || theSkin.getFontStyle() == Typeface.BOLD_ITALIC) {
				paint.setFakeBoldText(true);
			} else {
				paint.setFakeBoldText(false);
			}
			paint.setTypeface(theSkin.getTypeface());
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, theSkin.getFontSize(), getContext().getResources().getDisplayMetrics()));
			if(theSkin.getFontStyle() == Typeface.ITALIC || theSkin.getFontStyle() == Typeface.BOLD_ITALIC) {
				paint.setTextSkewX(-0.5f);
			}
			if(theSkin.isUnderlined()) {
				paint.setUnderlineText(true);
			}
		}
		canvas.drawText(text, pos_x, pos_y, paint);
    }

    public boolean isPressedOrFocused() {
        boolean focused = false;
        if (enabled) {
			// Checks this view's focus and the container's. Only enabled days ever show the
			// pressed or focused look.
			if(isFocused() || container.isFocused() || pressed) {
				focused = true;
			}
        }
        return focused;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Gesture handling comes first, so a fling never reaches the click logic below.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        boolean handled = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handled = true;
            pressed = true;
            invalidate();
            // Force to show press feedback animation.
            playPressAnimation(container);
        }
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            handled = true;
            pressed = false;
            invalidate();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            pressed = false;
            invalidate();
        }
        // Any UP not taken by the gesture detector clicks the day, even after an earlier MOVE.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            handled = true;
            pressed = false;
            invalidate();
            performDayClick();
        }
        return handled;
    }

    public void setDayEnabledState(boolean enableState) {
    	dayEnabled = enableState;
    }

	public void setStateEnabled(boolean enableState) {
		stateEnabled = enableState;
	}

    public void setDateSkin(boolean dateSkin) {
    	this.dateSkin = dateSkin;
    }

    public void addCellTemplate(View view) {	
		final ViewGroup.LayoutParams vlparams = view.getLayoutParams();
		if (vlparams instanceof LinearLayout.LayoutParams) {
			final LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) vlparams;
			RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(llparams.width, llparams.height);
			final int drawerGravity = llparams.gravity;			
			// TOP is tested first, then BOTTOM, then full CENTER (both axes). Horizontal-only
			// gravity adds no rule.
			if ((drawerGravity & Gravity.TOP) == Gravity.TOP) {
				rlparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if ((drawerGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				rlparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if ((drawerGravity & Gravity.CENTER) == Gravity.CENTER){
				rlparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			container.addView(view, rlparams);
		} else {
			// Layout params of other types are replaced with the container's defaults.
			container.addView(view);
		}
		// Only the most recent template is tracked, so clearCellTemplate removes just that one.
		cellTemplateView = view;
    }

    public void clearCellTemplate() {
    	if(cellTemplateView != null) {
    		container.removeView(cellTemplateView);
    		cellTemplateView = null;
    	}
    }

    public void setTextAlign(int horizontalAlign) {
    	textAlign = horizontalAlign;
    }

}
