/*
 * Plays script-defined animations for rows of a segmented recycler list. Adds play a header or
 * footer row's definition, config and callbacks through the row's cloneBox. Removes play the row
 * table's animation and keep its ValueAnimator in runningAnimator, so that later move holders can
 * run with the same timing. animationMode records whether the latest holder created was an add (0)
 * or a remove (1), and createMoveAnimation checks it. An optional script row callback receives the
 * widget, an event type, the row's section and row indices, and the first and last visible rows.
 * animateVisible and animateRows2 start animations directly, outside the add/remove/move cycle.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.SegmentAdapter.RowHolder;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

class SegmentRowAnimator extends BaseItemAnimator {
	/**
	 * Script Function set through setRowCallback; while it is null, invokeRowCallback does nothing
	 * and visibility changes animate instead of reporting.
	 */
	private Object rowCallback = null;
	/**
	 * Starts at -1 and becomes 0 when createAddAnimation runs and 1 when createRemoveAnimation
	 * runs.
	 */
	private int animationMode = -1;
	/**
	 * Animator of the latest remove that produced an animation, or null when that remove had
	 * nothing to play.
	 */
	private ValueAnimator runningAnimator = null; 
	private static String sectionIndexKey = "sectionIndex";
	private static String rowIndexKey = "rowIndex";
	private SegmentedRowModel segModel;

	private final RecyclerSegUI widget;
	private final RecyclerView recyclerView;

	public SegmentRowAnimator(LuaWidget luawidget, RecyclerView view, SegmentedRowModel segModel) {
		widget = (RecyclerSegUI) luawidget;
		this.segModel = segModel;
		recyclerView = view;
		setSupportsChangeAnimations(false);
	}

	@Override
	public void prepareAdd(RowHolder rowholder) {
		View view = rowholder.itemView;
		// Only header and footer rows start transparent; startAnimation restores alpha to 1 just
		// before its animation plays.
		if (rowholder.headerTable != null || rowholder.footerTable != null) {
			view.setAlpha(0f);			
		}
	}

	@Override
	public ViewRowHolder.HeaderRowHolder createAddAnimation(RowHolder rowholder) {
		final View view = rowholder.itemView;
		animationMode = 0;
		return new ViewRowHolder.HeaderRowHolder(rowholder) {
			@Override
			void startAnimation(BaseAnimationListener listener) {
				Object animation = null;
				Object callback = null;
				Object config = null;
				// row type 0 is a header row, 2 a footer row
				if(holder.rowType == 0 && holder.headerTable != null) {
					animation = holder.headerTable.getTable("definition");
					callback = holder.headerTable.getTable("callbacks");
					config = holder.headerTable.getTable("config");  					
				} else if(holder.rowType == 2 && holder.footerTable != null) {
					animation = holder.footerTable.getTable("definition");
					callback = holder.footerTable.getTable("callbacks");
					config = holder.footerTable.getTable("config"); 
				}
				
				// When neither branch matches, null definition, config and callbacks are still
				// passed on; with no resulting animation object the holder is finished at once.
				holder.cloneBox.setAnimation(animation, config, callback, false);

				holder.cloneBox.applyAnimationButDontStart();
				view.setAlpha(1f);
				WidgetAnimator cssAnimation = holder.cloneBox.getAnimationObject();
				if (cssAnimation != null) {
					// The listener goes on the underlying ValueAnimator so the base animator
					// learns when the add ends; activeAnimator keeps what startAnimators returned
					// so cancelAnimation can stop it.
					ValueAnimator animator = (ValueAnimator) cssAnimation.getTarget();
					animator.addListener(listener);
					activeAnimator = AnimationUtil.startAnimators(cssAnimation);
					// Any row type other than 2 reports event 0; footers report event 2.
					if(holder.rowType != 2) {
						invokeRowCallback(holder, 0);
					} else {
						invokeRowCallback(holder, 2);
					} 
				} else {
					removeAndDispatch(this);
				}
			}

			@Override
			void cancelAnimation() {				
				if (activeAnimator instanceof ObjectAnimator) {
					((ObjectAnimator)activeAnimator).cancel();
				} else if (activeAnimator instanceof WidgetAnimator[]) {
					AnimationUtil.cancelAnimators((WidgetAnimator[])activeAnimator);
				}
			}			
		};
	}

	@Override
	public void prepareRemove(RowHolder rowholder) {}

	@Override
	public ViewRowHolder.FooterRowHolder createRemoveAnimation(RowHolder rowholder) {
		View view = rowholder.itemView;
		animationMode = 1;
		return new ViewRowHolder.FooterRowHolder(rowholder) {
			@Override
			void startAnimation(BaseAnimationListener listener) {
				// With no row table or no animation object, runningAnimator is cleared so later
				// move holders don't reuse an earlier remove's timing.
				LuaTable animTable = holder.rowTable;
				if(animTable != null) {
					Object animation = animTable.getTable("definition");
					Object callback = animTable.getTable("callbacks");
					Object config = animTable.getTable("config"); 
					holder.cloneBox.setAnimation(animation, config, callback, false);
					holder.cloneBox.applyAnimationButDontStart();
					
					WidgetAnimator cssAnimation = holder.cloneBox.getAnimationObject();
					if (cssAnimation != null) {
						runningAnimator = (ValueAnimator) cssAnimation.getTarget();
						runningAnimator.addListener(listener);
						activeAnimator = AnimationUtil.startAnimators(cssAnimation);
					} else {
						runningAnimator = null;
						removeAndDispatch(this);
					}
				} else {
					runningAnimator = null;
					removeAndDispatch(this);
				}
			}

			@Override
			void cancelAnimation() {
				if (activeAnimator instanceof ObjectAnimator) {
					((ObjectAnimator)activeAnimator).cancel();
				} else if (activeAnimator instanceof WidgetAnimator[]) {
					AnimationUtil.cancelAnimators((WidgetAnimator[])activeAnimator);
				}
			}			
		};
	}

	@Override
	public void prepareMove(RowHolder rowholder) {}

	@Override
	public ViewRowHolder.ContentRowHolder createMoveAnimation(RowHolder rowholder, int xFrom, int yFrom, int xTo, int yTo) {
		final View view = rowholder.itemView;
		// Only positive offsets are kept: moving from y 300 to y 200 gives yDiff 100, while moving
		// from 100 to 200 gives 0.
		final int xDiff = (xFrom - xTo) > 0 ? (xFrom - xTo) : 0;
		final int yDiff = (yFrom - yTo) > 0 ? (yFrom - yTo) : 0;
		// With a row callback set and an add created most recently, no move holder is returned and
		// no translation is applied.
		if (rowCallback != null && animationMode == 0) {
			return null;
		}
		view.setTranslationX(xDiff);
		view.setTranslationY(yDiff);

		return new ViewRowHolder.ContentRowHolder(rowholder) {
			@Override
			void startAnimation(BaseAnimationListener listener) {
				// Moves play only after a remove that produced an animator; otherwise the holder
				// finishes at once.
				if (animationMode == 1 && runningAnimator != null) {
					runAnimator(this, runningAnimator, listener);				
				} else {
					removeAndDispatch(this);
				}
			}

			@Override
			void cancelAnimation() {
				if (activeAnimator instanceof ObjectAnimator) {
					((ObjectAnimator)activeAnimator).cancel();
				}
				view.setTranslationX(0f);
				view.setTranslationY(0f);				
			}			
		};				
	}

	// Runs an animator without property changes that mirrors the timing of the given animator
	private void runAnimator(ViewRowHolder viewHolder, ValueAnimator animator, BaseAnimationListener listener) {
		// With no property values the animator changes nothing on the view and only supplies
		// start, end and repeat timing to the listener.
		ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.holder.itemView);
		moveAnimator.setDuration(animator.getDuration());
		moveAnimator.addListener(listener);
		moveAnimator.setStartDelay(animator.getStartDelay());
		moveAnimator.setRepeatCount(animator.getRepeatCount());
		viewHolder.activeAnimator = moveAnimator;
		moveAnimator.start();
	}

	@Override
	public void onAddFinished(RowHolder rowholder) {}
	@Override
	public void onMoveFinished(RowHolder item) {
		// Clears the offsets that createMoveAnimation applied.
		View view = item.itemView;
		view.setTranslationX(0);
		view.setTranslationY(0);
	}
	@Override
	public void onRemoveFinished(RowHolder rowholder) {}

	public void animateVisibilityChange(Object orginalAnim, Object animObject, RowHolder orignalHolder, RowHolder animHolder) {
		// With a row callback set, only event 3 is reported and nothing is animated here.
		if(rowCallback != null) {
			invokeRowCallback(orignalHolder, 3);
		} else {
			animateVisible(orginalAnim, orignalHolder);
		}
	}

	@SuppressWarnings("unused")
	public void animateVisible(Object orginalAnim, RowHolder orignalHolder) {	 
		RowHolder animRowHolder = null;
		// A non-null orginalAnim must be a LuaTable; rowType becomes 3 even when no animation
		// object results.
		if (orginalAnim != null) {
			Object animation = ((LuaTable) orginalAnim).getTable("definition");
			Object animCallback = ((LuaTable) orginalAnim).getTable("callbacks");
			Object config = ((LuaTable) orginalAnim).getTable("config");
			orignalHolder.cloneBox.setAnimation(animation, config, animCallback, false);
			orignalHolder.cloneBox.applyAnimationButDontStart();
			WidgetAnimator cssAnimation = orignalHolder.cloneBox.getAnimationObject();
			// row type 3 marks a row animated into view
			orignalHolder.rowType = 3;
			if (cssAnimation != null) {
				AnimationUtil.startAnimators(cssAnimation);
			}
		}
	}

	public void animateRows2(Vector<Object> animWidgetsList, LuaTable aAnimRowsObj) {
		Object animation = aAnimRowsObj.getTable( "animation" );
		if ( (animation == null ) || (animation == LuaNil.nil)) {
			return;
		}
		Object animationDef = ((LuaTable) animation).getTable( "definition" );
		// A missing animation table only returns, but an animation without a definition throws
		// error 11001.
		if (animationDef == LuaNil.nil) {
	 		throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);	
		}
		Object objCallbacks = ((LuaTable) animation).getTable( "callbacks" );
		Object objConfig = ((LuaTable) animation).getTable( "config" );

		if (animWidgetsList.size() > 0 ) {
			int i = 0;
			WidgetAnimator[]  cssAnimationArray = new WidgetAnimator[animWidgetsList.size()];
			for (Object obj : animWidgetsList) {
				// Entries that are neither RowHolder nor LuaWidget leave a null slot in the array
				// passed to startAnimators.
				if ( obj instanceof RowHolder) {
					final RowHolder rowHolder = (RowHolder)obj;
					rowHolder.cloneBox.setAnimation(animationDef, objConfig, objCallbacks, false);
					rowHolder.cloneBox.applyAnimationButDontStart();
					// row type 5 marks a row animated through animateRows
					rowHolder.rowType = 5;
					cssAnimationArray[i] = rowHolder.cloneBox.getAnimationObject();
				} else if (obj instanceof LuaWidget) {
					LuaWidget luaWidget = (LuaWidget)obj;
					luaWidget.setAnimation(animationDef, objConfig, objCallbacks, false );
					luaWidget.applyAnimationButDontStart();	
					cssAnimationArray[i] = luaWidget.getAnimationObject();
				}
				// Clearing the callbacks after the first pass means only the first list entry gets
				// the script callbacks.
				objCallbacks = null;
				++i;					
			}
			AnimationUtil.startAnimators(cssAnimationArray);			
		}
	}

	void invokeRowCallback(RowHolder holder, int eventType) {
		if (rowCallback == null) {
			return;
		}
		LuaTable widgetTable = null;
		// Without a prepared widgetTable, section and row are looked up from the adapter position;
		// an unmapped position skips the callback.
		if (holder.widgetTable == null) {
			widgetTable = new LuaTable();
			int adaptorRowIndex = holder.getAdapterPosition();
			int[] contextRowInfo = segModel.getSectionAndRowAt(adaptorRowIndex);
			if(contextRowInfo == null) {
				return;
			}
			if(contextRowInfo.length > 0) {
				// Indices become Doubles for the script side; a non-empty result is taken to hold
				// section then row.
				widgetTable.setTable(sectionIndexKey, new Double(contextRowInfo[0]));
				widgetTable.setTable(rowIndexKey, new Double(contextRowInfo[1]));	
			}
		} else {
			widgetTable = holder.widgetTable;
		}
		LuaTable firstVisibleRow = getFirstVisibleRow();
		LuaTable lastVisibleRow = getLastVisibleRow();
		// The callback runs only when both visible-row bounds can be resolved.
		if(firstVisibleRow == null || lastVisibleRow == null){
			return;
		}
		try {
			((Function)rowCallback).execute(new Object[] { widget, new Double(eventType), widgetTable, firstVisibleRow, lastVisibleRow });
		} catch (Exception e) {
			// Errors thrown by the script callback are logged at level 2 and not passed on.
			KonyApplication.getLogger().log(2, "KonyCSSItemAnimator", Log.getStackTraceString(e));
		}
	}

	public void setRowCallback(Object onRowCb) {
		rowCallback = onRowCb;
	}

	public LuaTable getFirstVisibleRow() {
		LuaTable firstVisibleRow = null;
		// Needs a LinearLayoutManager; returns null without one, when no item is visible, or when
		// the position maps to no section and row.
		if (recyclerView.getLayoutManager() == null) {
			return null;
		}
		int adaptorRowIndex = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		int[] contextRowInfo = adaptorRowIndex != RecyclerView.NO_POSITION ? segModel.getSectionAndRowAt(adaptorRowIndex) : null;
		
		if(contextRowInfo == null) {
			return null;
		}
		firstVisibleRow = new LuaTable(2, 0);
		firstVisibleRow.setTable(sectionIndexKey, new Double(contextRowInfo[0]));
		firstVisibleRow.setTable(rowIndexKey, new Double(contextRowInfo[1])); 
		return firstVisibleRow;
	}

	public LuaTable getLastVisibleRow() {
		LuaTable lastVisibleRow = null;
		if (recyclerView.getLayoutManager() == null) {
			return null;
		}
		int adaptorRowIndex = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
		int[] contextRowInfo = adaptorRowIndex != RecyclerView.NO_POSITION ? segModel.getSectionAndRowAt(adaptorRowIndex) : null;
		
		if(contextRowInfo == null) {
			return null;
		}
		lastVisibleRow = new LuaTable(2, 0);
		lastVisibleRow.setTable(sectionIndexKey, new Double(contextRowInfo[0]));
		lastVisibleRow.setTable(rowIndexKey, new Double(contextRowInfo[1])); 
		return lastVisibleRow;
	}
}
