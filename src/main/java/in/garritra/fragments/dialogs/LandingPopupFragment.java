/*
 * Shows a web page inside a dialog fragment. The page is either a fixed landing popup address or a
 * URL passed in the arguments under "url". onAttach stores the activity, which onCreateView then
 * uses to inflate the layout. onViewCreated binds the views, reads the arguments and starts the
 * load with Settings2.deviceId as the User_Id header. Passing a URL also sets fromDialog, which
 * makes onStart show the toolbar in place of the close button and stretch the dialog window over
 * the screen on a transparent background.
 */
package in.garritra.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.garritra.R;
import in.garritra.utils.ProgressWebViewClient;
import in.garritra.utils.Settings2;

import java.util.HashMap;
import java.util.Map;

public class LandingPopupFragment extends DialogFragment implements View.OnClickListener{
  private WebView webView;
  private Toolbar toolbar;
  private ImageView backButton, closeButton;
  /**
   * Default page, replaced by readArguments when the arguments carry "url".
   */
  private String url = "https://popup.example/exapiweb/home/landingpopup";
  private Activity activity;
  private RelativeLayout errorView;
  private boolean fromDialog = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // activity is already set here because onAttach runs before onCreateView in the fragment
    // lifecycle.
    return LayoutInflater.from(activity).inflate(R.layout.webview_layout, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = getActivity();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    errorView = view.findViewById(R.id.relative_Error);
    toolbar = view.findViewById(R.id.toolbar);
    backButton = view.findViewById(R.id.back);
    backButton.setOnClickListener(this);
    closeButton = view.findViewById(R.id.close);
    closeButton.setOnClickListener(this);
    webView = view.findViewById(R.id.webView);
    // Must run before loadUrl below, since it may replace url and set fromDialog.
    readArguments(getArguments());
    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.setWebViewClient(new ProgressWebViewClient(this, webView, null));
    Map<String, String> params = new HashMap<>();
    // Settings2.deviceId is sent to the page as the User_Id request header.
    params.put("User_Id", Settings2.deviceId);
    webView.loadUrl(url, params);
  }

  void showToolbar(){
    closeButton.setVisibility(View.GONE);
    toolbar.setVisibility(View.VISIBLE);
  }

  public void showError(){
    errorView.setVisibility(View.VISIBLE);
  }

  public void hideError(){
    errorView.setVisibility(View.GONE);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (fromDialog) {
      final Dialog dialog = getDialog();
      showToolbar();
      if (dialog != null) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The same MATCH_PARENT value is passed as both width and height, so the window fills the
        // screen in both directions.
        dialog.getWindow().setLayout(width, width);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
    }
  }

  /**
   * Only the presence of the "url" key sets fromDialog; with no arguments or no such key, the
   * default url stays and fromDialog remains false.
   */
  void readArguments(Bundle bundle) {
    if (bundle != null) {
      if (bundle.containsKey("url")) {
        url = bundle.getString("url");
        fromDialog = true;
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      // Back and close lead to the same dismiss call.
      case R.id.back:
      case R.id.close:
        dismiss();
    }
  }
}
