package in.garritra.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import in.garritra.fragments.dialogs.LandingPopupFragment;
import in.garritra.fragments.dialogs.WebviewPopupFragment;

/**
 * Drives a progress bar and the error view of the popup fragment for a WebView.
 */
public class ProgressWebViewClient extends WebViewClient
{
    private final String tag = "WebviewClient";
    private WebView webView;
    private ProgressBar progressBar;
    private android.support.v4.app.Fragment fragment;

    public ProgressWebViewClient(android.support.v4.app.Fragment fragment, WebView webView, ProgressBar progressBar)
    {
        this.webView = webView;
        this.progressBar = progressBar;
        // Only the two popup fragments have an error view to drive.
        if (fragment instanceof WebviewPopupFragment || fragment instanceof LandingPopupFragment)
        {
            this.fragment = fragment;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        if (progressBar != null)   progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null)   progressBar.setVisibility(View.VISIBLE);
        // The blank page loaded after an error leaves the error view shown.
        if (fragment != null && !"about:blank".equals(url))
        {
            if (fragment instanceof WebviewPopupFragment)
                ((WebviewPopupFragment) fragment).hideError();
            if (fragment instanceof LandingPopupFragment)
                ((LandingPopupFragment) fragment).hideError();
        }
    }

    /**
     * When the page itself fails (not one of its images or scripts), the cache is cleared and the
     * view is blanked before the fragment shows its error view.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame())   return;
        //hide webview
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        //Show opps error
        if (fragment != null)
        {
            if (fragment instanceof WebviewPopupFragment)
                ((WebviewPopupFragment) fragment).showError();
            if (fragment instanceof LandingPopupFragment)
                ((LandingPopupFragment) fragment).showError();
        }
    }
}
