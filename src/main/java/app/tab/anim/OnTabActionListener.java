package app.tab.anim;

/**
 * Callback for a tab being selected, or moved between two positions.
 */
public interface OnTabActionListener {
    void onTabSelected(int position);

    boolean onTabMoved(int fromPosition, int toPosition);
}
