/*
 * Lets an ItemTouchHelper drag list items up and down, with swiping turned off, and reports each
 * drag step to a listener. getMovementFlags stores the touched holder's adapter position in
 * dragPosition and, when canDrag allows, enables dragging and reports state 0 with no target.
 * onMove later reports state 1, pairing that stored start position with the current target
 * position.
 */
package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragDropCallback extends ItemTouchHelper.Callback {

    private DragDropListener dragListener = null;
    /**
     * Adapter position of the holder last passed to getMovementFlags; -1 until then.
     */
    private int dragPosition = -1;

    public DragDropCallback(DragDropListener listener) {
        dragListener = listener;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        if(dragListener != null) {
            ((RecyclerSegUI.DragDropHandler) dragListener).setDragState(1,
                    dragPosition, target.getAdapterPosition());
            ((RecyclerSegUI.DragDropHandler) dragListener).onDragStateChanged(1,
                    source.getAdapterPosition(), target.getAdapterPosition());
        }
        // Always accepts the move; no adapter data is changed in this class.
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;

        if(dragListener != null) {
            dragPosition = viewHolder.getAdapterPosition();
            if(((RecyclerSegUI.DragDropHandler) dragListener).canDrag(dragPosition)) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                ((RecyclerSegUI.DragDropHandler) dragListener).setDragState(0,
                        dragPosition, RecyclerView.NO_POSITION);
                ((RecyclerSegUI.DragDropHandler) dragListener).onDragStateChanged(0,
                        dragPosition, RecyclerView.NO_POSITION);
            }
        }
        // Swipe flags are 0, so no swipe starts and the empty onSwiped has nothing to handle.
        return makeMovementFlags(dragFlags, 0);
    }
}
