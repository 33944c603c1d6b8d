/*
 * Lets a caller toggle a view's visibility and its loading indicator.
 */
package in.garritra.listeners;

public interface ViewStateListener {

    void setVisible(boolean visible);

    void showLoading();

    void hideLoading();
}
