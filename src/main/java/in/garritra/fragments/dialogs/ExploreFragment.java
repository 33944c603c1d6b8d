package in.garritra.fragments.dialogs;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.ToastHelper;
import in.garritra.R;
import in.garritra.adapters.ExploreCardAdapter;
import in.garritra.enums.EdgeMode;
import in.garritra.models.Card;
import in.garritra.models.CardCollection;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Utils;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.File;

import logging.Logger;

/**
 * Dialog that lists explore cards and downloads or shares a card's image. It also receives the
 * download result callbacks through the PhotoEditor.OnSaveListener interface.
 */
public class ExploreFragment extends DialogFragment implements ExploreCardAdapter.ItemClickListener, PhotoEditor.OnSaveListener {
  public final String tag = ExploreFragment.class.getSimpleName();
  private CardCollection exploreData;
  private String downloadUrl = null;
  private String shareText = null;
  private int scrollPosition = 0;
  String mimeType = "image/jpeg";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_explore, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView recyclerView = view.findViewById(R.id.home_recycler);
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
    ExploreCardAdapter adapter = new ExploreCardAdapter(getContext(), R.layout.explore_content,
            exploreData == null ? null : exploreData.cards, this);
    EdgeSpacingDecoration edgeSpacingDecoration =
            new EdgeSpacingDecoration(getContext(), R.dimen.Dimen_25DP, R.dimen.Dimen_0DP, R.dimen.Dimen_25DP,
                    R.dimen.Dimen_0DP, EdgeMode.ALL);
    edgeSpacingDecoration
            .setSpacing(R.dimen.Dimen_25DP, R.dimen.Dimen_0DP, R.dimen.Dimen_25DP,
                    R.dimen.Dimen_55DP);
    recyclerView.addItemDecoration(edgeSpacingDecoration);
    recyclerView.setAdapter(adapter);
    recyclerView.scrollToPosition(scrollPosition);
    if (getActivity() instanceof FragmentHolderActivity)
      ((FragmentHolderActivity) getActivity()).setProgressVisible(false);
  }

  @Override
  public void onItemClick(Card card) {
    String path = card.cardPath;
    if (path.contains("https"))
      path = path.substring(card.cardPath.lastIndexOf("https"));
    Logger.log(tag, "Download URL = " + path);
    // A recordId of 0 downloads the image and 1 shares it. Any other value does nothing.
    if (card.recordId == 0) {
      downloadImage(path);
    } else if (card.recordId == 1) {
      shareImage(card.userGuid, path);
    }
  }

  public void setExploreData(CardCollection data) {
    this.exploreData = data;
  }

  @Override
  public void onFailure(Exception e) {
    // Download failure callback. The toast shown depends on shareText: null means a plain download
    // failed, and non-null means a share failed.
    if (getActivity() instanceof MainActivity)
      ((MainActivity) getActivity()).setLoading(false);
    ToastHelper.showShortToast(shareText == null ? "Image Downloaded Failed" : "Failed to share");
  }

  /**
   * The URL and share text are stored before the permission check, so resumePending can retry once
   * permission is granted.
   */
  public void shareImage(String shareText, String downloadUrl) {
    this.downloadUrl = downloadUrl;
    this.shareText = shareText;
    if (shareText != null) {
      if (Utils.requestStoragePermission(getActivity(), 1256)) {
        if (getActivity() instanceof MainActivity)
          ((MainActivity) getActivity()).setLoading(true);
        String downloadPath = getDownloadPath(downloadUrl);
        File downloadFile = new File(downloadPath);
        // An earlier download of the same file is reused, so the share skips the network.
        if (downloadFile.exists()) {
          new ShareImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadPath);
        } else {
          Utils.downloadFile(getContext(), downloadUrl, downloadPath, this);
        }

      }
    }
    else
      Utils.log(tag, "share Path is null");
  }

  /**
   * Repeats the last pending request, as a share if shareText is set and otherwise as a download.
   * Does nothing if no URL was ever requested.
   */
  public void resumePending() {
    if (downloadUrl != null) {
      if (shareText != null)
        shareImage(shareText, downloadUrl);
      else
        downloadImage(downloadUrl);
    }
  }

  public void onPermissionDenied() {
    ToastHelper.showLongToast("Permission Denied");
  }

  public void downloadImage(String downloadUrl) {
    this.downloadUrl = downloadUrl;
    // Clears the share text so the completion callback treats this as a plain download and only
    // shows a toast.
    shareText = null;
    if (Utils.requestStoragePermission(getActivity(), 1256)) {
      if (getActivity() instanceof MainActivity)
        ((MainActivity) getActivity()).setLoading(true);
      ToastHelper.showShortToast("Downloading started");
      String downloadPath = getDownloadPath(downloadUrl);
      Utils.downloadFile(getContext(), downloadUrl, downloadPath, this);
    }
  }

  @Override
  public void onSuccess(String downloadPath) {
    if (getActivity() instanceof MainActivity)
      ((MainActivity) getActivity()).setLoading(false);
    try {
      File file = new File(downloadPath);
      Utils.insertMediaImage(getContext().getContentResolver(), file.getName(), mimeType, file);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (shareText != null) {
      new ShareImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadPath);
    } else {
      ToastHelper.showShortToast("Image Downloaded Successfully");
    }
  }

  /**
   * Maps a URL to Garritra/Downloads/<last path segment> under external storage. Both folders
   * are created one level at a time, because mkdir does not create parents. The same URL always
   * maps to the same file, which is what lets shareImage reuse it.
   */
  public String getDownloadPath(String downloadUrl) {
    Uri parsedUri = Uri.parse(downloadUrl);
    File directory = new File(Environment.getExternalStorageDirectory(), "Garritra");
    if (!directory.exists())
      //noinspection ResultOfMethodCallIgnored
      directory.mkdir();
    directory = new File(directory + File.separator + "Downloads");
    if (!directory.exists())
      //noinspection ResultOfMethodCallIgnored
      directory.mkdir();
    String fileName = parsedUri.getLastPathSegment();
    return new File(directory.getAbsolutePath() + File.separator + fileName).getAbsolutePath();
  }

  public void setScrollPosition(int scrollPosition) {
    this.scrollPosition = scrollPosition;
  }

  class ShareImageTask extends AsyncTask<String, Void, Uri> {

    @Override
    protected Uri doInBackground(String... strings) {
      return loadShareUri(strings);
    }

    /**
     * Returns null when the file is missing. In that case onShareUriReady clears the loading state
     * without sharing.
     */
    protected Uri loadShareUri(String... strings) {
      String path = strings[0];
      Utils.log(tag, "Share image URI PATH " + path);
      File file = new File(path);
      if (file.exists()) {
        return Utils.getMediaUri(getContext(), file);
      }
      Utils.log(tag, "Share image not saved");
      return null;
    }

    @Override
    protected void onPostExecute(Uri uri) {
      onShareUriReady(uri);
    }

    protected void onShareUriReady(Uri uri) {
      super.onPostExecute(uri);
      if (getActivity() instanceof MainActivity)
        ((MainActivity) getActivity()).setLoading(false);
      if (uri != null)
        Utils.shareContent(getActivity(), shareText, uri);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (getActivity() instanceof MainActivity)
        ((MainActivity) getActivity()).setLoading(true);
    }
  }


}
