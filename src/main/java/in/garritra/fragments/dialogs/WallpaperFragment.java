/*
 * Shows one image full screen in a dialog and lets the user open it in the editor or set it as the
 * home, lock or both wallpapers. onViewCreated reads the image URL from the arguments and loads it
 * with Glide into wallpaperView, and the load listener's imageLoaded flag gates both buttons.
 * Setting a wallpaper copies the bitmap out of the view into the shared bitmap field, then
 * SetWallpaperTask applies it off the main thread and records the outcome in wallpaperSet. The
 * dialog's back handler reads wallpaperSet to decide whether to load an interstitial ad.
 */
package in.garritra.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.garritra.Helpers.AdMobHelper;
import in.garritra.Helpers.ToastHelper;
import in.garritra.ImageEditor.EditorActivity;
import in.garritra.R;
import in.garritra.models.Template;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;

import java.io.IOException;

public class WallpaperFragment extends DialogFragment implements View.OnClickListener {
  private final String tag = "Wallpaper_image";
  private Activity activity;
  private ProgressBar progressBar;
  private ImageView wallpaperView;
  private Button setWallpaperButton, editButton;
  /**
   * Taken from wallpaperView by the set methods and read by SetWallpaperTask on its background
   * thread.
   */
  private Bitmap bitmap;
  /**
   * True only after Glide delivered the image; onClick refuses every action while it is false.
   */
  private boolean imageLoaded = false;
  private String imageUrl;
  private Template collectionItem;
  private RelativeLayout rootView;
  /**
   * Written by SetWallpaperTask when it finishes and read when the dialog's back button is
   * pressed.
   */
  private boolean wallpaperSet;

  private String imageName;

  @Override
  public void onResume() {
    // Widens the dialog window to fill the screen each time the fragment resumes.
    Window window = getDialog().getWindow();
    ViewGroup.LayoutParams params = window.getAttributes();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    super.onResume();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_wallpaper_image, container, false);
  }

  void setBothWallpapers(Activity activity, ImageView imageView) {
    // The cast expects the loaded bitmap in the view; onClick only gets here once imageLoaded is
    // true, after the placeholder spinner has been replaced.
    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
    bitmap = bitmapDrawable.getBitmap();
    // 3 equals FLAG_SYSTEM | FLAG_LOCK (1 | 2), which SetWallpaperTask treats as a request for
    // both screens.
    new SetWallpaperTask().execute(3);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = getActivity();
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    progressBar = view.findViewById(R.id.progressBar);
    wallpaperView = view.findViewById(R.id.wallpaper);
    setWallpaperButton = view.findViewById(R.id.set_Wallpaper);
    setWallpaperButton.setOnClickListener(this);
    editButton = view.findViewById(R.id.edit);
    editButton.setOnClickListener(this);
    rootView = view.findViewById(R.id.rootView);
    readArguments(getArguments());
    // Without a "url" argument nothing is loaded, imageLoaded stays false and both buttons only
    // show the load error.
    if (imageUrl != null) {
      final CircularProgressDrawable spinner = new CircularProgressDrawable(activity);
      spinner.setStrokeWidth(5.0F);
      spinner.setCenterRadius(30.0F);
      spinner.start();
      Glide
              .with(this)
              .asBitmap()
              .load(imageUrl)
              .apply(Utils.getCenterCropRequestOptions())
              .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(spinner))
              .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  spinner.stop();
                  imageLoaded = true;
                  // Returning false lets Glide still put the bitmap into wallpaperView.
                  return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  spinner.stop();
                  // Hides the placeholder spinner so the failed view does not keep showing it.
                  spinner.setVisible(false, false);
                  imageLoaded = false;
                  showMessage(getContext().getResources().getString(R.string.image_load_error));
                  return false;
                }
              })
              .into(wallpaperView);
    }
  }

  void openEditor(Activity activity) {
    Intent intent = new Intent(activity, EditorActivity.class);
    intent.putExtra("url", imageUrl);
    // collectionItem is set by readArguments only when the bundle also has a "Parcelable" entry.
    intent.putExtra("Collection_Type", collectionItem.type);
    activity.startActivity(intent);
  }

  void setLockScreen(Activity activity, ImageView imageView) {
    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
    bitmap = bitmapDrawable.getBitmap();
    new SetWallpaperTask().execute(WallpaperManager.FLAG_LOCK);
  }

  protected void showMessage(String result) {
    // Before onViewCreated binds rootView there is no view to anchor a snackbar, so a short toast
    // is used instead; when a snackbar is shown, setDuration overrides LENGTH_LONG and keeps it up
    // for 7000 ms.
    if (rootView != null) {
      Snackbar
              .make(rootView, result, Snackbar.LENGTH_LONG)
              .setDuration(7000)
              .show();
    } else
      Toast
              .makeText(getContext(), result, Toast.LENGTH_SHORT)
              .show();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The window uses the R.style.Dialog_FullScreen style, and back presses go through the
    // override below before the normal dismissal.
    return new Dialog(getActivity(), R.style.Dialog_FullScreen) {
      @Override
      public void onBackPressed() {
        // An interstitial ad is loaded only after a successful set and when Settings2.isEnabled is
        // false.
        if (wallpaperSet && !Settings2.isEnabled)
          AdMobHelper
                  .getInstance()
                  .loadInterstitialAd(getContext());
        super.onBackPressed();
      }
    };
  }

  void setHomeScreen(Activity activity, ImageView imageView) {
    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
    bitmap = bitmapDrawable.getBitmap();
    new SetWallpaperTask().execute(WallpaperManager.FLAG_SYSTEM);
  }

  void readArguments(Bundle bundle) {
    if (bundle != null) {
      if (bundle.containsKey("url")) {
        imageUrl = bundle.getString("url");
        // Keeps the text from the last "/" on, slash included: for ".../img/pic.jpg" it gives
        // "/pic.jpg".
        imageName = imageUrl.substring(imageUrl.lastIndexOf("/"));
        if (bundle.containsKey("Parcelable"))
          collectionItem = (Template) bundle.getSerializable("Parcelable");
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Any click before the image has loaded shows the load error instead of acting.
    if (!imageLoaded) {
      showMessage(getContext().getResources().getString(R.string.image_load_error));
    } else {
      switch (id) {
        case R.id.edit:
          openEditor(activity);
          break;
        case R.id.set_Wallpaper:
          final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
          // From Android N the user picks home, lock or both from a popup menu; older versions
          // offer no per-screen choice and always take the both path.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PopupMenu popup = new PopupMenu(activity, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.wallpaper_menu, popup.getMenu());
            // Checked once when the menu is built; if wallpapers are unsupported or not allowed,
            // picking an item does nothing and shows no message.
            final boolean wallpaperAllowed = wallpaperManager.isWallpaperSupported() && wallpaperManager.isSetWallpaperAllowed();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                  case R.id.both:
                    if (wallpaperAllowed)
                      setBothWallpapers(activity, wallpaperView);
                    break;
                  case R.id.lockScreen:
                    if (wallpaperAllowed)
                      setLockScreen(activity, wallpaperView);
                    break;
                  case R.id.homeScreen:
                    if (wallpaperAllowed)
                      setHomeScreen(activity, wallpaperView);
                    break;
                }
                return true;
              }
            });
            popup.show();
          } else {
            setBothWallpapers(activity, wallpaperView);
          }
          break;
      }
    }

  }

  /**
   * Applies bitmap as wallpaper in doInBackground and reports back through the success field,
   * since the String result is always null. The argument selects the target: 3 for both screens,
   * otherwise a single WallpaperManager flag.
   */
  class SetWallpaperTask extends AsyncTask<Integer, Void, String> {

    WallpaperManager wallpaperManager;
    int wallpaperType;
    boolean success;

    SetWallpaperTask() {
      // Created on the calling thread, which is the main thread because the set methods are called
      // from click handlers.
      wallpaperManager = WallpaperManager.getInstance(activity);
      success = false;
    }

    @Override
    protected String doInBackground(Integer... args) {
      return setWallpaper(args);
    }

    protected String setWallpaper(Integer... args) {
      wallpaperType = args[0];
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
          // For 3, the lock and system wallpapers are set one after another; if the second call
          // throws, the lock screen is already changed but success is reported as false.
          if (wallpaperType == 3) {
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
            wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
          } else
            wallpaperManager.setBitmap(bitmap, null, true, wallpaperType);
          success = true;
        } catch (IOException e) {
          success = false;
          e.printStackTrace();
        }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Before N the type is ignored, and setBitmap replaces the wallpaper as a whole.
        try {
          wallpaperManager.setBitmap(bitmap);
          success = true;
        } catch (IOException e) {
          e.printStackTrace();
          success = false;
        }
      } else {
        // Below KITKAT no attempt is made, so the task reports failure.
        success = false;
      }
      return null;
    }

    @Override
    protected void onPostExecute(String s) {
      onWallpaperSet(s);
    }

    protected void onWallpaperSet(String s) {
      super.onPostExecute(s);
      if (progressBar != null)
        progressBar.setVisibility(View.GONE);
      // Lets the back press load the interstitial only after a successful set.
      wallpaperSet = success;
      ToastHelper.showShortToast(success ? "Wallpaper Set" : "Could Not set lock screen for this version of android");
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Stays visible until onWallpaperSet hides it after the background work.
      if (progressBar != null)
        progressBar.setVisibility(View.VISIBLE);
    }
  }
}
