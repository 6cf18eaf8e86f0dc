/*
 * Base for row wrappers in a RecyclerView segment list, each holding its row as a
 * SegmentAdapter.RowHolder plus an animator slot driven by startAnimation and cancelAnimation.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a recycler row. activeAnimator stays null until startAnimation sets it.
 */
abstract class ViewRowHolder {
  SegmentAdapter.RowHolder holder;
  Object activeAnimator = null;

  /**
   * Throws ClassCastException if the holder is not a SegmentAdapter.RowHolder.
   */
  public ViewRowHolder(RecyclerView.ViewHolder rowHolder) {
    this.holder = (SegmentAdapter.RowHolder) rowHolder;
  }

  abstract void startAnimation(BaseItemAnimator.BaseAnimationListener baseAnimationListener);

  abstract void cancelAnimation();

  /**
   * Footer, header and content variants add nothing; they only separate row kinds by type.
   */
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
