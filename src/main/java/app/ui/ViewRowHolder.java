package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a recycler row. boundItem stays null until bind sets it.
 */
abstract class ViewRowHolder {
  SegmentAdapter.RowHolder holder;
  Object boundItem = null;

  public ViewRowHolder(RecyclerView.ViewHolder rowHolder) {
    // The cast throws if the holder is not a SegmentAdapter.RowHolder.
    this.holder = (SegmentAdapter.RowHolder) rowHolder;
  }

  abstract void bind(BaseItemAnimator.BaseAnimationListener baseAnimationListener);

  abstract void reset();

  public static abstract class FooterRowHolder extends ViewRowHolder {
    public FooterRowHolder(RecyclerView.ViewHolder rowHolder) {
      super(rowHolder);
    }

  }

  public static abstract class HeaderRowHolder extends ViewRowHolder {
    public HeaderRowHolder(RecyclerView.ViewHolder rowHolder) {
      super(rowHolder);
    }
  }

  public static abstract class ContentRowHolder extends ViewRowHolder {
    public ContentRowHolder(RecyclerView.ViewHolder rowHolder) {
      super(rowHolder);
    }
  }
}
