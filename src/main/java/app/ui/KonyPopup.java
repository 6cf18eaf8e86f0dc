package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.lang.reflect.Method;

/**
 * PopupWindow whose content is a RelativeLayout holding title (id 1), header (id 3), scroll view
 * (id 5) and footer (id 4). Those ids are used both by the RelativeLayout rules and by
 * measureAndPosition, so they must stay unique and unchanged.
 */
public class KonyPopup extends PopupWindow implements TypedWidget {
	// scroll view containing all the contents.
	public PopupScrollView scrollView = null;
	private com.solvavo.api.ui.Skin skin;
	private Drawable background;
	private RelativeLayout rootLayout;
	
	private Context context;
	private LinearLayout contentLayout;
	
	private RelativeLayout.LayoutParams scrollLayoutParams;
	private Rect padding = new Rect(0, 0, 0, 0);
	
	// Disable touch of popup.
	private boolean enabled;
	
	// whether an idle handler is pending to remove the pre-draw listener.
	private boolean layoutPending;
	
	// soft input mode of the popup, also decides how the window height is laid out
	private int heightMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	
	// fixed popup height, -1 if not set
	private int fixedHeight = -1;
	
	public static int mode = 2;
	
	// whether the popup's top lies within the screen.
	private boolean positioned = false;
	
	// whether popup is focusable.
	private boolean focusable = true;
	
	private PopupWindow.OnDismissListener onDismissHandler = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (KonyMain.sdkVersion<16){
				getContentView().clearFocus();
			}
			// Whatever is passed to setDismissListener must also implement
			// PopupController.DismissCallback, or this cast throws.
			if(dismissListener != null) {
				((PopupController.DismissCallback) dismissListener).onPopupDismissed();
			}
		}
	};
	
	// whether the popup is anchored to the current form.
	private boolean anchoredToForm;
	
	private LinearLayout titleLayout;
	
	private TextView titleView;
	public ProgressBar progressBar;
	
	//LinearLayout to display header and footer
	LinearLayout headerLayout, footerLayout;
	
	private View anchorView;
	private int width = 0;

	public KonyPopup(Context context) {
		super(context);
		//initialize popup
		this.context = context;
		
		// A width of 0 makes PopupWindow use the value given to setWidth, while the height wraps
		// the content.
		setWindowSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setOutsideTouchable (true);
		setTouchable(true);
		setFocusable(true);
		setClippingEnabled(true);

		// Set up the layout
		buildLayout();

		// Configure the listener to take action when dismissed.
		setOnDismissListener(onDismissHandler);

		// Populate the content of the popup window.
		setContentView(rootLayout);

		// Set animation for the window
		setAnimationStyle(android.R.style.Animation_Dialog);
	}
	
	// position and size of the popup on screen
	int anchorX, anchorY, popupWidth, popupHeight;

	private void buildLayout() {
		this.rootLayout = new PopupRootLayout(context);
		this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		//title layout
		titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundColor(Color.GRAY);
		titleLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleLp);
		// Referenced by the header's BELOW rule and by findViewById(1) when summing heights.
		titleLayout.setId(1);
		
		//title text
		titleView = new TextView(context);
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleTvLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTvLp.topMargin = com.solvavo.api.ui.Skin.dpToPx(5);
		titleTvLp.bottomMargin = com.solvavo.api.ui.Skin.dpToPx(5);
		titleTvLp.weight = 1;
		titleView.setLayoutParams(titleTvLp);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleLayout.addView(titleView);
		
		//Progressbar
		progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams pcLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pcLp.gravity = Gravity.CENTER;
		progressBar.setBackgroundColor(Color.LTGRAY);
		progressBar.setIndeterminate(true);
		progressBar.setMinimumWidth(com.solvavo.api.ui.Skin.dpToPx(20));
		progressBar.setMinimumHeight(com.solvavo.api.ui.Skin.dpToPx(20));
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(pcLp);
		titleLayout.addView(progressBar);
		
		//footer layout
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setId(4);
		RelativeLayout.LayoutParams footerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerLayout.setLayoutParams(footerLp);
		footerLayout.setVisibility(View.GONE);
		
		// header layout
		headerLayout = new LinearLayout(context);
		headerLayout.setId(3);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerLp.addRule(RelativeLayout.BELOW, 1);
		headerLayout.setLayoutParams(headerLp);
		
		scrollView = new PopupScrollView(context);
		//scroll view
		scrollLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		//content aligned below header and above footer
		scrollLayoutParams.addRule(RelativeLayout.BELOW, 3);
		// The scroll view is the part that shrinks when the height is limited, while the footer
		// stays pinned to the bottom.
		scrollLayoutParams.addRule(RelativeLayout.ABOVE, 4);
		scrollView.setLayoutParams(scrollLayoutParams);
		scrollView.setFillViewport(true);
		scrollView.setScrollContainer(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setId(5);
		
		rootLayout.addView(titleLayout);
		rootLayout.addView(headerLayout);
		rootLayout.addView(scrollView);
		rootLayout.addView(footerLayout);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Create content view
		scrollView.addView(contentLayout);
	}
	
	/**
	 * Assigning flags replaces every earlier flag with FLAG_DIM_BEHIND. A non-focusable window
	 * that needs the input method also gets FLAG_ALT_FOCUSABLE_IM so the keyboard can still show.
	 * When enabled is true the window gets FLAG_NOT_TOUCHABLE, so touches pass through it.
	 */
	private void applyWindowFlags(WindowManager.LayoutParams layoutParams) {
		if(!modal) {
		}
		int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		
		layoutParams.flags = flags;
		layoutParams.dimAmount = dimAmount;
		if(!focusable) {
			layoutParams.flags = flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			if(getInputMethodMode() == INPUT_METHOD_NEEDED)
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		} else {
			layoutParams.flags = (layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			layoutParams.flags = (layoutParams.flags & ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		if(enabled)
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
	}
	
	// On Android M and above the popup's window is laid out again through the window manager.
	private void updateWindowLayout() {
		// Before the popup is shown, or after its view is detached, there is no window to lay out.
		if (getContentView().getParent() == null) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = getContentView().getLayoutParams();
		if (fullScreen) {
			layoutParams.width = KonyMain.getActContext().getScreenWidth();
			layoutParams.height = getScreenHeight();
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// If the content view is itself attached to the window manager, only its flags are
		// refreshed. Otherwise the content is moved out of its container and added directly with
		// the container's params. After that, later calls take the first branch, and dismiss
		// removes rootLayout itself.
		if (layoutParams instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) layoutParams;
			applyWindowFlags(params);
			windowManager.updateViewLayout(rootLayout, params);
		} else {
			View container = (View) getContentView().getParent();
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
			if (fullScreen) {
				params.height = popupHeight;
				params.width = popupWidth;
			}
			applyWindowFlags(params);
			((ViewGroup) container).removeView(getContentView());
			windowManager.addView(rootLayout, params);
			// The emptied container still receives touches, so it gets the same outside-touch
			// handling.
			container.setOnTouchListener(windowManagerTouchListener);
		}
	}
	
	@Override
	public void update() {
		super.update();
		if(KonyMain.sdkVersion>=23) {
			updateWindowLayout();
		}
	}
	
	@Override
    public void update(int x, int y, int width, int height, boolean force) {
		super.update(x, y, width, height, force);
		if(KonyMain.sdkVersion>=23) {
			updateWindowLayout();
		}
    }
	
	/**
	 * A down event outside the popup's bounds, or ACTION_OUTSIDE, is always consumed. Only a
	 * non-modal popup is dismissed by it.
	 */
	private View.OnTouchListener windowManagerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int)event.getX();
	        int y = (int)event.getY();
	        AppLifecycleLib.onUserInteraction();
	        if (event.getAction() == MotionEvent.ACTION_DOWN
	            && (x < 0 || x >= KonyPopup.this.getWidth() || y < 0 || y >= KonyPopup.this.getHeight())) {
	            if (!modal) {
	            	KonyMain.getActContext().hideKeyboard();
	            	KonyPopup.this.dismiss();
	            }
	            return true;
	        }
	        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	        	if (!modal) {
	            	KonyMain.getActContext().hideKeyboard();
	            	KonyPopup.this.dismiss();
	            }
	            return true;
	        }
	        return false;
		}
	};
	
	private DismissListener dismissListener;

	// measures the popup and computes its position and size on screen.
	private void measureAndPosition() {
		View popup = ((View)getContentView());
		popup.setMinimumWidth(width);
		int ht,wt;
		wt = KonyMain.getActContext().getScreenWidth();
		ht = this.getScreenHeight();
		if (fullScreen) {
			popup.measure(View.MeasureSpec.makeMeasureSpec(wt, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ht, View.MeasureSpec.EXACTLY));
		} else if (width == 0) {
			// A width of 0 leaves the width unconstrained, while the height is capped at the
			// screen height.
			popup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ht, View.MeasureSpec.AT_MOST));
		} else {
			popup.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(ht, View.MeasureSpec.AT_MOST));
		}
		int parentWt , parentHt;

		parentWt= anchorView.getMeasuredWidth();
		parentHt = anchorView.getMeasuredHeight();
		popupWidth = popup.getMeasuredWidth();
		popupHeight = popup.getMeasuredHeight();
		if (fixedHeight != -1) {
			// if size is more than content ht, set wrap_content
			if (this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					&& fixedHeight >= popupHeight
					&& this.headerLayout.getMeasuredHeight() > 0
					&& this.footerLayout.getMeasuredHeight()>0) {
				setWindowSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else if (this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !anchoredToForm) {
				setWindowSize(0, 0);
			}
			popupHeight = fixedHeight;
		} else {
			if(this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
				setWindowSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			else if (this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && !anchoredToForm) {
				setWindowSize(0, 0);
			} else {
				// In other height modes the height is the sum of title, header, footer and scroll
				// view.
				View contentView = (View)getContentView();
				int ht1 = contentView.findViewById(1).getMeasuredHeight();
				int ht3 = contentView.findViewById(3).getMeasuredHeight();
				int ht4 = contentView.findViewById(4).getMeasuredHeight();
				int ht5 = contentView.findViewById(5).getMeasuredHeight();
				popupHeight = ht1 + ht3 + ht4 + ht5;
			}
		}
		int[] loc = new int[2];
		anchorView.getLocationOnScreen(loc);
		// Anchor codes: 1 top-left of anchor, 3 at its right edge, 5 centred, 7 below, 9 below its
		// right corner, 10 above, 11 to its left. Any other value, including the default -1, keeps
		// the previous position.
		switch(anchor)
		{
		case 1:
			anchorX = loc[0]; anchorY= loc[1]; break;
		case 3:
			anchorX = loc[0]+parentWt; anchorY= loc[1]; break;

		case 5:
			if (anchoredToForm) {
				// With wt 1080, popupWidth 600 and loc[0] 0, anchorX is 240.
				anchorX = (wt - popupWidth + loc[0]) / 2;
				anchorY = (ht - popupHeight + loc[1]) / 2;
			} else {
				anchorX = loc[0] + (parentWt - popupWidth) / 2;
				anchorY = loc[1] + (parentHt - popupHeight) / 2;
			}
			break;

		case 7:
			anchorX = loc[0];anchorY= loc[1]+parentHt; break;
		case 9:
			anchorX=loc[0]+parentWt;anchorY= loc[1]+parentHt; break;

		case 10:
			anchorX = loc[0]; anchorY= loc[1]-popupHeight; break;
		case 11:
			anchorX = loc[0]-popupWidth; anchorY= loc[1]; break;

		default:
			break;
		}
		// For example, with wt 1080, anchorX 900 and popupWidth 400, over is 220 and x becomes
		// 680. With anchorX 100 and popupWidth 1200, x becomes 0 and the width becomes 1080.
		if (0 > anchorX) {
			// If anchor x position is less than 0 position menu from origin.
			anchorX = 0;
		} else if (anchorX > wt) {
			// menu width is resized to occupy screen width when anchor x position is greater than screen width
			if ((anchorX = wt - popupWidth) < 0) {
				// The popup is wider than the screen, so its width is cut by the overflow.
				popupWidth += anchorX;
				anchorX = 0;
			}
		}
		if ((anchorX + popupWidth) > wt){
			int over =((anchorX + popupWidth) - wt) ;
			if(anchorX - over < 0) {
				anchorX =0;
				popupWidth = wt;
			}else anchorX-=over ;
		}
		int[] loc1 = new int[2];
		// Vertical clamping needs the form. Without it loc1 stays at zero.
		if(KonyMain.getActContext().getCurrentForm() != null) {
			KonyMain.getActContext().getCurrentForm().getWidget().getLocationOnScreen(loc1);

			if(0>anchorY) {
				if (!this.anchoredToForm && this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
					// A popup that would start above the screen is cut to the space between the
					// form's top and the anchor's top.
					popupHeight = loc[1]-loc1[1];
				}
				anchorY=0;
			}else if(anchorY>ht) {
				if((anchorY=ht-popupHeight)<0) {
					popupHeight+=anchorY;
					anchorY=0;
				}
			} else {
				positioned = true;
			}
			// For example, with ht 1920, anchorY 1500 and popupHeight 600, over is 180, so the
			// popup moves up to 1320. In pan mode the height is cut to 420 instead, unless the
			// anchor is 1, 3, 9 or 11.
			if ((anchorY+popupHeight) > ht){
				int over = ((anchorY+popupHeight) - ht) ;
				if(anchorY - over  < 0) {
					if (positioned && !this.anchoredToForm && this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
						setWindowSize(0, 0);
						popupHeight = ht-(anchorY);
					} else {
						anchorY =0;
						popupHeight = ht;
					}
				} else if (anchorY - over > 0) {
					if (positioned && !this.anchoredToForm && this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
						setWindowSize(0, 0);
						// Anchors 1, 3, 9 and 11 move the popup up, while the others keep the top
						// and cut the height.
						if (anchor != 1 && anchor != 3 && anchor != 9 && anchor != 11)
							popupHeight = ht-(anchorY);
						else
							anchorY -= over;
					} else
						anchorY-=over;
				} else if (positioned && !this.anchoredToForm && this.heightMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
					setWindowSize(0, 0);
					if (anchor != 1 && anchor != 3 && anchor != 9 && anchor != 11)
						popupHeight = ht-(anchorY);
					else
						anchorY -= over;
				} else {
					popupHeight = ht-(anchorY);
				}
				// when anchored to the form, the height is limited to the anchor's height.
				if (this.anchoredToForm && popupHeight > parentHt) {
					popupHeight = parentHt;
					anchorY = loc[1];
				}
			}
		}
		// set anchor y value to top of form to avoid menu open from bottom.
		if (anchorY == 0)
			anchorY = loc1[1];
	}

	/**
	 * Set the anchor view to which we'll anchor our view.
	 * @param parent The view to anchor to.
	 */
	public void setAnchorView(View parent) {
		if(parent != null) {
			anchorView = parent;
			anchoredToForm = KonyMain.getActContext().getCurrentForm() != null && parent.equals(KonyMain.getActContext().getCurrentForm().getWidget());
		} else {
			if(KonyMain.getActContext().getCurrentForm() != null)
				anchorView = KonyMain.getActContext().getCurrentForm().getWidget();
			setWindowSize(0, 0);
			anchoredToForm = true;
		}
	}
	
	private long lastShowTime = 0;
	// pre-draw listener, refreshes the popup before drawing.
	ViewTreeObserver.OnPreDrawListener onPreDrawHandler = new ViewTreeObserver.OnPreDrawListener()
    {
        public boolean onPreDraw()
        {
        	// Height and width for dialog always gets updated properly on every menu click. This will handle all orientation cases.
    	    updateScreenWidth();
    	    refresh();
			if (layoutPending)
				return true;
			// remove this listener once the queue is idle.
	        else
	        	Looper.myQueue().addIdleHandler(
		          new MessageQueue.IdleHandler()
		          {
		             public boolean queueIdle()
		             {  
		            	if(anchorView != null)
		            		anchorView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawHandler);
		            	layoutPending = false;
		            	// Returning false drops the idle handler after this one run.
		            	return false;
		             }
		          });
	        
	        layoutPending = true;
	        return true;
    	}
    };

    private boolean showing = true;
    
    /**
	 * sets the window animation of the popup.
	 */
	public void applyAnimation(int animation) {
		int animationId;
		if (animation == 2)
			animationId = 0;
		else
			animationId = 0;
		setAnimationStyle(animationId);
		update();
	}

	/**
	 * Opens up the popup window, anchored to the referencing anchorView object.
	 */
	public void show() {
		// if form is already finishing then don't add it, returns.
		KonyMain konyMain = KonyMain.getActContext();
		if(konyMain == null || ((AppCompatActivity)konyMain).isFinishing())
			return;
		if (anchorView == null) {
			return;
		}
		// A failure here is only logged, and showing goes on.
		if (KonyMain.sdkVersion > 3) {
			try {
				Method met = getClass()
						.getMethod("setSoftInputMode", new Class[] {int.class});
				met.invoke(this, new Object[] {getHeightMode()});
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyPopup", Log.getStackTraceString(e));
			}
		}
		applyPadding();
		applyBackground();

		// measures the height and width for the popup window.
    	measureAndPosition();
		// The skin background is drawn by rootLayout, so the window itself gets none.
		setBackgroundDrawable(null);
    	 
		// Shown at 0,0 first, then moved and sized by the forced update below.
		showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
		showing = true;
		if(enabled)
    		setTouchable(false);
      	//if window mode then set dimamount
    	   ViewGroup.LayoutParams lp = ((View)getContentView()).getLayoutParams();
           
           if(lp instanceof WindowManager.LayoutParams)
           {
        	   WindowManager.LayoutParams p =
               (WindowManager.LayoutParams)lp;

               if(!modal) {
               }
        	   int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
               p.flags = flags;
               p.dimAmount = dimAmount;
           }
		// When sdkVersion is 23 or more, this also re-applies the window flags through updateWindowLayout.
		update(anchorX, anchorY, popupWidth, popupHeight, true);
		// Back presses within 500 ms of this time are ignored.
		lastShowTime = System.currentTimeMillis();
		getContentView().clearFocus();
		if (!anchoredToForm) {
			anchorView.requestFocus();
		}
		CommonUtil.applyDialogStyle(this);
	}
	
	/**
	 * Adds a child view for display.
	 * @param view   The view to be added
	 */
	public void addChildView(View view) {
		contentLayout.addView(view);
	}
	
	/**
	 * Returns the layout holding the popup's child views.
	 */
	public View getContentLayout() {
		return contentLayout;
	}
	
	/**
	 * Returns the number of child views added to the popup.
	 */
	public int getChildCount() {
		int count = 0;
		if (contentLayout != null) {
			count = contentLayout.getChildCount();
		}
		return count;
	}
	
	 @Override
	  public boolean isShowing() {
	   // After dismiss has cleared showing, this reports false even if the base class still says
	   // otherwise.
	   if(!showing && KonyMain.sdkVersion >= 11)
		return showing;
	   return super.isShowing();
	  }
	 
	@Override
	public void dismiss() {
		// The views are removed from the window manager before super.dismiss. When sdkVersion is below 23
		// (and above 10) the dismiss handler is called here directly.
		applyAnimation(2);
		if (KonyMain.sdkVersion > 10) {
			WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			View contentView = getContentView();
			// If popup already dismissed, there's no need to remove it
			if (null != contentView && null != contentView.getParent()) {
				if(KonyMain.sdkVersion >= 23) {
					mWindowManager.removeView(rootLayout);
				}
				mWindowManager.removeView(getContentView().getRootView());
			}
			if (KonyMain.sdkVersion < 23) {
				if (this.onDismissHandler != null)
				this.onDismissHandler.onDismiss();
				showing = false;
			}
		}
		super.dismiss();
		if(KonyMain.sdkVersion >= 23) {
			showing = false;
		}
	}
	
	/**
	 * A value of 0 makes PopupWindow use setWidth and setHeight. Other values follow the
	 * MATCH_PARENT and WRAP_CONTENT rules.
	 */
	private void setWindowSize(int width, int height) {
		setWindowLayoutMode(width, height);
	}
	
	// sets the skin and builds the background.
	public void setSkin(com.solvavo.api.ui.Skin pSkin){
		this.skin = pSkin;
		if (pSkin != null) {
			background = pSkin.getFillDrawable();
			Drawable border = skin.getBorderDrawable();
			// draw border around popup.
			if(border != null && background != null) {
				LayerDrawable backgroundlayer=  new LayerDrawable(new Drawable[] {border,background});
				backgroundlayer.setLayerInset(1, skin.getPadding(), skin.getPadding(), skin.getPadding(), skin.getPadding());
				background = backgroundlayer;
			}
		}
	}

	private int anchor = -1;

	private boolean modal = false;

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	public void setAnchor(int nextAnchor){
		anchor = nextAnchor;
	}

	/**
	 * Returns the screen height, the real display height if requested.
	 */
	public int getScreenHeight() {
		// getRealSize gives the full display height. getMetrics may leave out the system bars.
		if (respectRealSize && Build.VERSION.SDK_INT >= 17) {
			Point displaySize = new Point();
			((AppCompatActivity)KonyMain.getActContext()).getWindowManager()
					.getDefaultDisplay().getRealSize(displaySize);
			return displaySize.y;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		((AppCompatActivity)KonyMain.getActContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * updates screen width property which is used in coordinate conversion.
	 */
	public void updateScreenWidth() {
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    ((WindowManager) ((AppCompatActivity)KonyMain.getActContext()).getSystemService(Context.WINDOW_SERVICE))
	        	.getDefaultDisplay().getMetrics(displaymetrics);
	    int width = displaymetrics.widthPixels;
		this.width = (int) (width * 0.0f);
		setWidth(this.width);
	}

	/**
	 * Sets the given popup as either modal or not. A modal popup is not dismissed by touches outside it.
	 * @param modal
	 */
	public void setModal(boolean modal) {
		this.modal = modal;
	}
	
	/**
	 * enabled whether popup contents clickable or not
	 * @param isEnable
	 */
	public void setTouchEnabled(boolean isEnable) {
		this.enabled = isEnable;
	}
	
	/**
	 * whether the real display size is used as the screen height.
	 */
	private boolean respectRealSize;
	
	/**
	 * This is used to respect the actual displayed screen dimensions.
	 * Default behaviour is to not respect these dimensions.
	 * The real size is only used on API 17 and above.
	 * @param respectDisplayRealSize
	 */
	public void setRespectRealSize(boolean respectDisplayRealSize){
		respectRealSize = respectDisplayRealSize;
	}
	
	/**
	 * menu is displayed in full screen mode, if true
	 */
	private boolean fullScreen = false;

	public void setFullScreen(boolean isFullScreen) {
		this.fullScreen = isFullScreen;
		if (isFullScreen) {
			scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}


	public interface DismissListener {
	}
	private float dimAmount = 0.25f;

	/**
	 * For example, progress 75 gives a dim of 0.25, 0 gives 1.0, and 150 gives 0.5 because of the
	 * abs.
	 */
	public void setBlur(int progress) {
		KonyApplication.getLogger().log(0, "KonyPopup","SetBlur = "+progress);
		int perValue = progress;
		dimAmount = Math.abs(1.0f-(perValue/100.0f));
	}
	
	// whether padding is applied to the scroll view or to the content layout.
	private boolean paddingOnScroll = true;
	/**
	 * Each side gets the padding rect plus skin.getPadding(), the same amount the border is inset, so
	 * content clears the border. With getPadding() at 4 and an empty rect, that is 4 per side.
	 */
	public void applyPadding() {
		int padValue = 0;
		if(skin != null)
			padValue = skin.getPadding();

		int bottomPad =  padding.bottom+padValue;
		int leftPad =  padding.left+padValue;
		int rightPad =  padding.right+padValue;
		int topPad = padding.top+padValue;
		if(paddingOnScroll)
			scrollView.setPadding(leftPad, topPad, rightPad, bottomPad);
		// apply padding to content view area all around. 
		else
			contentLayout.setPadding(leftPad, topPad, rightPad, bottomPad);
	}
	
	public int getHeightMode(){
		return heightMode;
	}	
	
	public void refresh(){
		// return if no menu elements added.
		if(getChildCount() <= 0)
			return;
		applyPadding();
		applyBackground();
		
		// measures the height and width for the popup window.
    	measureAndPosition();
    	update(anchorX, anchorY, popupWidth, popupHeight, true);
	}

	/**
	 * for accessibility.
	 * @param text- description for accessibility
	 */
	public void setAccessibilityText(String text) {
		if(KonyMain.sdkVersion > 3)
			if (text != null) {
				rootLayout.setContentDescription(text);
				if(KonyMain.sdkVersion >= 16) {
					rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}else {
				if(KonyMain.sdkVersion >= 16) {
					rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}else{
					rootLayout.setContentDescription("");
				}
			}
	}

	@Override
	public void setFocusable(boolean bFocus){
		// from android M on, focus is applied through the window flags
		if (KonyMain.sdkVersion >= 23) {
			focusable = bFocus;
		} else super.setFocusable(bFocus);
	}

	private class PopupRootLayout extends RelativeLayout {
		public PopupRootLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
        {
		    //Intercepting back button so that it not reach the form and trigger the back callback
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
            	KonyApplication.getLogger().log(0, "KonyPopup"," dismissTS = "+System.currentTimeMillis()
            			+" mLastShowTimeStamp = "+lastShowTime+" diff = "+(System.currentTimeMillis()-lastShowTime));

	            	if((System.currentTimeMillis()- lastShowTime) > 500) {

						if (!modal || KonyPopup.this.enabled) {
							KonyMain.getActContext().hideKeyboard();
							KonyPopup.this.dismiss();
						}

						lastShowTime = 0;
					}

            		return true;
            }
            return super.dispatchKeyEvent(event);
        }

		// dismisses the popup on touches outside it.
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Same outside-touch rule as windowManagerTouchListener, for when the root layout gets
			// the event itself.
			int x = (int)event.getX();
			int y = (int)event.getY();
			AppLifecycleLib.onUserInteraction();
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
				if (!modal) {
					KonyMain.getActContext().hideKeyboard();
					KonyPopup.this.dismiss();
				}
				return true;
			}
			else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				if (!modal) {
					KonyMain.getActContext().hideKeyboard();
					KonyPopup.this.dismiss();
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}

	@Override
	public String getWidgetType() {
		return "KonyPopUp";
	}
	
	public void applyBackground () {
		if (background != null)			
			rootLayout.setBackgroundDrawable(background);
	}
}
