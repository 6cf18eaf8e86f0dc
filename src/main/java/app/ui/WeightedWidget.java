package app.ui;

/** A view that takes a share of its parent's free space. */
public interface WeightedWidget {
    void setWeight(float weight);
}
