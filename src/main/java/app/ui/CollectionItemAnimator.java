/*
 * Runs RecyclerView item add, remove and move animations by returning holder objects whose bind
 * starts widget animations read from script tables (definition, callbacks, config) and whose
 * release cancels what bind started. Remove binds keep their ValueAnimator in the shared animator
 * field. A later move bind copies that animator's timing, but only when the last create call was a
 * remove. When a row callback is set, add binds and visible-row passes report a numeric state, the
 * row's section and item, and the first and last visible rows to it.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.ui.SegmentRowAdapter.RowHolder;

/**
 * Animates a collection view's items with widget animations from each holder's add, remove and move
 * tables, and reports row states to an optional script row callback. animationMode records which
 * create method ran last: -1 none yet, 0 add, 1 remove. Move animations depend on it.
 */
class CollectionItemAnimator extends BaseCollectionItemAnimator {
    private final CollectionView luaWidget;
    private SegmentDataModel viewModel;
    /**
     * Keys used in every context table handed to the row callback, both for the affected row and
     * for the first and last visible rows.
     */
    private static String sectionIndexKey = "sectionIndex";
    private static String itemIndexKey ="itemIndex";
    private final RecyclerView recyclerView;
    /**
     * Set by each remove bind, and set to null when that bind has nothing to play, so a following
     * move bind never reuses timing from an earlier removal.
     */
    private ValueAnimator animator = null;
    /**
     * Script function; while null, notifyRowCallback returns at once and runVisibleAnimation plays
     * the table animation instead.
     */
    private Object rowCallback =null;
    private int animationMode = -1;

    public CollectionItemAnimator(final LuaWidget luawidget, RecyclerView view,SegmentDataModel collectionViewModel) {
        super();
        // Throws ClassCastException unless the widget is a CollectionView; the cast widget is the
        // first argument passed to the row callback.
        luaWidget = (CollectionView) luawidget;
        viewModel = collectionViewModel;
        recyclerView = view;
        setSupportsChangeAnimations(false);
    }

    private void startAnimator(ViewBinder pendingAnimator, ValueAnimator  animator, PendingAnimationListener callback) {
        // An ObjectAnimator with no property holders changes nothing on the view; it only carries
        // the callback so the move ends with the same duration, start delay and repeat count as
        // the removal it follows.
        final ObjectAnimator emptyAnimator = ObjectAnimator.ofPropertyValuesHolder(pendingAnimator.holder.itemView, new PropertyValuesHolder[]{});
        emptyAnimator.setDuration(animator.getDuration());
        emptyAnimator.addListener(callback);
        emptyAnimator.setStartDelay(animator.getStartDelay());
        emptyAnimator.setRepeatCount(animator.getRepeatCount());
        // Stored in data so the move holder's release can cancel it.
        pendingAnimator.data = emptyAnimator;
        emptyAnimator.start();
    }

    @Override
    public ViewBinder.ItemHolder createAddAnimation(RowHolder viewHolder) {
        final View v = viewHolder.itemView;
        // Recorded before the holder is returned; createMoveAnimation reads it to drop moves that
        // follow an add when a row callback is set.
        animationMode = 0;

        return new ViewBinder.ItemHolder(viewHolder) {

            @Override
            void bind(final PendingAnimationListener callback) {
                Object animationDef = null;
                Object animationCallback = null;
                Object animationConfig = null;
                // state 0 uses the add table, state 2 the remove table
                if (holder.selectionMode == 0 && holder.sectionTable != null) {
                    animationDef = holder.sectionTable.getTable("definition");
                    animationCallback = holder.sectionTable.getTable("callbacks");
                    animationConfig = holder.sectionTable.getTable("config");
                }else if(holder.selectionMode == 2 && holder.footerTable != null){
                    animationDef = holder.footerTable.getTable("definition");
                    animationCallback = holder.footerTable.getTable("callbacks");
                    animationConfig = holder.footerTable.getTable("config");
                }

                holder.cloneBox.setAnimation(animationDef, animationConfig, animationCallback, false);
                holder.cloneBox.applyAnimationButDontStart();
                // Undoes the alpha 0 set in preAdd, so the row is visible once bind runs, even if
                // no animation is found.
                holder.itemView.setAlpha(1);
                WidgetAnimator widgetAnimation = holder.cloneBox.getAnimationObject();

                if (widgetAnimation != null) {
                    final ValueAnimator valueAnimator = (ValueAnimator) widgetAnimation.getTarget();
                    // The listener is attached before startAnimators so it sees the widget
                    // animation's start and end.
                    valueAnimator.addListener(callback);
                    // Kept in data so release can cancel these animators through
                    // AnimationUtil.cancelAnimators.
                    data = AnimationUtil.startAnimators(widgetAnimation);
                    // Holders in selection mode 2 report state 2; any other mode reports 0.
                    // Nothing is reported when no animation was built.
                    if (holder.selectionMode != 2) {
                        notifyRowCallback(holder, 0);
                    } else {
                        notifyRowCallback(holder, 2);
                    }
                } else {
                    // With no widget animation, this holder goes to cancelAnimation instead of
                    // starting anything.
                    cancelAnimation(this);
                }
            }

            @Override
            void release() {
                if (data instanceof ObjectAnimator) {
                    ObjectAnimator objAnim = (ObjectAnimator) data;
                    objAnim.cancel();
                } else if (data instanceof WidgetAnimator[]) {
                    AnimationUtil.cancelAnimators((WidgetAnimator[]) data);
                }
            }
        };
    }

    @Override
    public ViewBinder.FooterHolder createRemoveAnimation(RowHolder viewHolder) {
        final View v = viewHolder.itemView;
        animationMode = 1;

        return new ViewBinder.FooterHolder(viewHolder) {
            @Override
            void bind(final PendingAnimationListener callback) {
                if (holder.rowTable != null) {
                    Object    animationDef = holder.rowTable.getTable("definition");
                    Object    animationCallback = holder.rowTable.getTable("callbacks");
                    Object  	  animationConfig = holder.rowTable.getTable("config");
                    holder.cloneBox.setAnimation(animationDef, animationConfig, animationCallback, false);
                    holder.cloneBox.applyAnimationButDontStart();
                    WidgetAnimator widgetAnimation = holder.cloneBox.getAnimationObject();
                    if (widgetAnimation != null) {
                        // Shared with later move binds, which take their timing from it.
                        animator = (ValueAnimator) widgetAnimation.getTarget();
                        animator.addListener(callback);
                        data = AnimationUtil.startAnimators(widgetAnimation);
                    } else {
                        animator = null;
                        cancelAnimation(this);
                    }
                } else {
                    animator = null;
                    cancelAnimation(this);
                }
            }

            @Override
            void release() {
                if (data instanceof ObjectAnimator) {
                    ObjectAnimator objAnim = (ObjectAnimator) data;
                    objAnim.cancel();
                } else if (data instanceof WidgetAnimator[]) {
                    AnimationUtil.cancelAnimators((WidgetAnimator[]) data);
                }
            }
        };
    }

    @Override
    public ViewBinder.HeaderHolder createMoveAnimation(RowHolder viewHolder,
                                                            final int fromX,
                                                            final int fromY,
                                                            final int toX,
                                                            final int toY) {
        final View v = viewHolder.itemView;
        // Only a leftward or upward move gives a nonzero start offset. For example, fromX 100 and
        // toX 40 give a translation of 60, while fromX 40 and toX 100 give 0.
        final int xDiff = fromX - toX > 0 ? fromX - toX : 0;
        final int yDiff = fromY - toY > 0 ? fromY - toY : 0;
        // Returning null means no move holder is made for this row.
        if(rowCallback!=null && animationMode==0)return null;
        v.setTranslationX(xDiff);
        v.setTranslationY(yDiff);

        return new ViewBinder.HeaderHolder(viewHolder) {
            @Override
            void bind(final PendingAnimationListener callback) {
                // Moves are animated only right after a remove that produced an animator;
                // otherwise the holder goes straight to cancelAnimation.
                if(animationMode == 1 && animator != null){
                    startAnimator(this, animator, callback);
                }else{
                    cancelAnimation(this);
                }
            }

            @Override
            void release() {
                if (data instanceof ObjectAnimator) {
                    ObjectAnimator objAnim = (ObjectAnimator) data;
                    objAnim.cancel();
                }

                // Clears the start offset set when the holder was created, whether or not bind
                // ran.
                v.setTranslationX(0);
                v.setTranslationY(0);
            }
        };
    }

    @Override
    public void preAdd(RowHolder viewHolder) {
        if (viewHolder.sectionTable != null || viewHolder.footerTable !=null){
            // Rows that carry an add or remove table are hidden until their add bind sets alpha
            // back to 1.
            viewHolder.itemView.setAlpha(0);

        }
    }

    @Override
    public void preRemove(RowHolder viewHolder) {

    }

    @Override
    public void preMove(RowHolder viewHolder) {

    }

    @Override
    public void clearAdd(RowHolder viewHolder) {

    }

    @Override
    public void clearRemove(RowHolder viewHolder) {

    }

    @Override
    public void clearMove(RowHolder viewHolder) {
        final View v = viewHolder.itemView;

        // Clears any offset left by createMoveAnimation.
        v.setTranslationX(0);
        v.setTranslationY(0);
    }

    /**
     * visibleAnimation must be a LuaTable when no row callback is set. The started animators are
     * not kept, so nothing here cancels them later.
     */
    public void runVisibleAnimation(Object visibleAnimation, RowHolder holder ) {
        if(rowCallback!=null) {
            // With a callback set, only state 3 is reported and no animation is played.
            notifyRowCallback(holder, 3);
        } else if (visibleAnimation != null){
            Object animationDef = ((LuaTable) visibleAnimation).getTable("definition");
            Object animationCallback = ((LuaTable) visibleAnimation).getTable("callbacks");
            Object animationConfig = ((LuaTable) visibleAnimation).getTable("config");

            holder.cloneBox.setAnimation(animationDef, animationConfig, animationCallback, false);
            holder.cloneBox.applyAnimationButDontStart();

            WidgetAnimator widgetAnimation = holder.cloneBox.getAnimationObject();
            // Set even when no animation object is produced.
            holder.selectionMode = 3;
            if (widgetAnimation != null) {
                AnimationUtil.startAnimators(widgetAnimation);
            }
        }
    }

    void notifyRowCallback(RowHolder holder, int state) {
        if (rowCallback == null) {
            return;
        }
        LuaTable rowContext = null;
        // With no metaTable, the context is built from the adapter position mapped to section and
        // item by the model. A null mapping skips the callback, and an empty mapping sends an
        // empty table.
        if (holder.metaTable == null) {
            rowContext = new LuaTable();
            int adaptorRowIndex = holder.getAdapterPosition();
            int[] contextRowInfo = viewModel.getSectionAndRowForAbsIndex(adaptorRowIndex);
            if (contextRowInfo == null) {
                return;
            }
            if (contextRowInfo.length > 0) {
                rowContext.setTable(sectionIndexKey, new Double(contextRowInfo[0]));
                rowContext.setTable(itemIndexKey, new Double(contextRowInfo[1]));
            }
        }else {
          rowContext = holder.metaTable;
        }

        LuaTable firstRowContext = getFirstVisibleContext();
        LuaTable lastRowContext = getLastVisibleContext();

        // The callback runs only when both the first and the last visible rows map to a section
        // and item.
        if (firstRowContext == null || lastRowContext == null) {
            return;
        }

        try {
            ((Function) rowCallback).execute(new Object[]{
                    luaWidget,
                    new Double(state),
                    rowContext,
                    firstRowContext,
                    lastRowContext});
        } catch (Exception ex) {
            // Script errors are logged at level 2 and swallowed, so an item animation never fails
            // because of the callback.
            KonyApplication.getLogger().log(2, "KonyCollectionViewCSSItemAnimator",
                    Log.getStackTraceString(ex));
        }
    }

    public void setRowCallback(Object onRowCb){
        this.rowCallback = onRowCb;
    }

    public LuaTable getFirstVisibleContext() {
        LuaTable ret = null;
        if (recyclerView.getLayoutManager() != null) {
            // Assumes a LinearLayoutManager; any other layout manager throws ClassCastException
            // here.
            int firstVisiblePos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            // -1 means no row is visible, which gives null. If the model maps position 5 to {1,
            // 2}, the result is {sectionIndex = 1.0, itemIndex = 2.0}.
            int[] segRowIndex = firstVisiblePos != -1 ? viewModel.getSectionAndRowForAbsIndex(firstVisiblePos):null;
            if (segRowIndex != null) {
                ret = new LuaTable(2,0);
                ret.setTable(sectionIndexKey, new Double(segRowIndex[0]));
                ret.setTable(itemIndexKey, new Double(segRowIndex[1]));
            }
        }
        return ret;
    }
    public LuaTable getLastVisibleContext() {
        LuaTable ret = null;
        if (recyclerView.getLayoutManager() != null) {
            // Same as getFirstVisibleContext, but for the last visible position.
            int firstVisiblePos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int[] segRowIndex = firstVisiblePos != -1 ? viewModel.getSectionAndRowForAbsIndex(firstVisiblePos):null;
            if(segRowIndex!= null) {
                ret = new LuaTable(2,0);
                ret.setTable(sectionIndexKey, new Double(segRowIndex[0]));
                ret.setTable(itemIndexKey, new Double(segRowIndex[1]));
            }
        }
        return ret;
    }
}
