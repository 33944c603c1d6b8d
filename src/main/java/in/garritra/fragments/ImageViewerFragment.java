/*
 * Shows image paths in a ViewPager whose side padding lets neighbouring pages peek in, with share
 * and delete buttons acting on the current page. setImages must be called before the view is
 * created, because onViewCreated reads the list it copies. Share hands the current path to the
 * ObjectClickListener. Delete asks for confirmation and then removes the file in a
 * DeleteImageTask. On success, the task notifies the delete listener and removes the path from
 * both the list and the adapter.
 */
package in.garritra.fragments;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.garritra.R;
import in.garritra.adapters.ImagePagerAdapter;
import in.garritra.Helpers.CardPageTransformer;
import in.garritra.listeners.ItemPositionCallback;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of images in a pager and lets the user share or delete them.
 */
public class ImageViewerFragment extends Fragment {

    public final String tag = "ImageViewerFragment";
    private List<String> imagePaths;
    private ObjectClickListener listener;
    private ItemPositionCallback<String> deleteListener;
    private ImagePagerAdapter adapter;
    /**
     * The starting page, plus a display mode that is passed unchanged to ImagePagerAdapter;
     * setImages sets both.
     */
    int position, mode;

    /**
     * The index is the page that was showing when delete was pressed; Cancel only closes the
     * dialog.
     */
    private void confirmDelete(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage("This will delete the Image from your storage, Are you sure you want to delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteImageTask deleteImageTask = new DeleteImageTask();
                        // Running on the thread pool lets several deletes overlap, which is why
                        // onPostExecute looks the path up again.
                        deleteImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Deletes the image at the given position in the list in the background.
     */
    class DeleteImageTask extends AsyncTask<Integer, Boolean, Boolean> {

        int index;
        /**
         * Remembered in the background step so that onPostExecute can find the image's current
         * index.
         */
        String path;

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // Stays null when the list is missing or the index is past its end, and onPostExecute
            // then does nothing.
            Boolean delete = null;
            index = integers[0];
            if (imagePaths != null && index < imagePaths.size()) {
                path = imagePaths.get(index);
                delete = Utils.deleteFile(getActivity(), path);
            }
            return delete;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean != null && aBoolean) {
                // The index is found again from the deleted path, since a delete that finished
                // first may have shifted it. The listener gets it before the path is removed.
                index = imagePaths.indexOf(path);
                if (deleteListener != null) {
                    deleteListener.onItemPosition(imagePaths.get(index), index);
                }
                // Removing by index keeps the list in step with the adapter.
                imagePaths.remove(index);
                if (adapter != null) {
                    adapter.removeImage(index);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    void setupPager(ViewPager pager) {
        // Side padding is 65dp and top and bottom padding 40dp, converted to pixels for the
        // current density.
        int padding = Utils.dpToPx(65.0F);
        int topPadding = Utils.dpToPx(40.0F);
        pager.setPadding(padding, topPadding, padding, topPadding);
        pager.setPageMargin(Utils.dpToPx(10.0F));
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // The ratio of side padding to the width left for one page; for example, on a 1080px
        // screen with 195px padding it is 195 / (1080 - 390) ≈ 0.28.
        float alpha = (float) padding / (size.x - padding * 2);
        pager.setPageTransformer(false, new CardPageTransformer(5, 8, 0.85f, alpha));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = view.findViewById(R.id.pager);
        ImageView share = view.findViewById(R.id.share);
        ImageView delete = view.findViewById(R.id.delete_image);
        share.setOnClickListener(view1 -> {
            // With every image deleted there is nothing to share.
            if (pager.getCurrentItem() < imagePaths.size())
                shareImage(imagePaths.get(pager.getCurrentItem()));
        });
        delete.setOnClickListener(view1 -> {
            confirmDelete(pager.getCurrentItem());
        });
        adapter = new ImagePagerAdapter(getContext(), imagePaths, mode);
        pager.setAdapter(adapter);
        // Without clipping, the pager draws pages inside its padding, so neighbouring pages show
        // at the sides.
        pager.setClipToPadding(false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupPager(pager);
        // An out-of-range starting position is ignored and the pager stays on its first page.
        if (position < imagePaths.size()) {
            pager.setCurrentItem(position, true);
        }
    }

    public void setListener(ObjectClickListener listener) {
        this.listener = listener;
    }

    public void setDeleteListener(ItemPositionCallback<String> listener) {
        deleteListener = listener;
    }

    /**
     * Copies the given list, so later deletions change only this fragment's list and not the
     * caller's.
     */
    public void setImages(ArrayList<String> images, int position, int mode) {
        imagePaths = new ArrayList<>(images);
        this.position = position;
        this.mode = mode;
    }

    /**
     * Does nothing when no listener has been set.
     */
    void shareImage(String image) {
        if (listener != null) {
            listener.onClick(image);
        }
    }
}
