package app.ui;

/**
 * Told of a row drag: which rows may be dragged, and each drag state change (0 start, 1 move,
 * 2 drop) with the dragged and the drop position.
 */
public interface DragDropListener {
    boolean canDrag(int absRowIndex);

    int getDragState();

    void setDragState(int dragState, int dragIndex, int dropIndex);

    void onDragStateChanged(int dragState, int dragIndex, int dropIndex);
}
