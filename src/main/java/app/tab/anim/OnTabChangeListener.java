package app.tab.anim;

/**
 * Callback pair telling an implementer about show and hide.
 */
public interface OnTabChangeListener {
    void onShow();

    void onHide();
}
