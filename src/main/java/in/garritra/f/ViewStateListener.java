package in.garritra.f;

/**
 * Loading and visibility are toggled separately.
 */
public interface ViewStateListener {

    void setVisible(boolean visible);

    void showLoading();

    void hideLoading();
}
