/*
 * Shows stickers in a RecyclerView in one of two modes. Mode 0 decodes asset bitmaps on the main
 * thread at every bind and hands a freshly decoded Bitmap to the listener on tap. Mode 1 loads
 * each path with Glide and hands the tapped entry's image path string to the listener. The static
 * loaders list an asset folder's contents as "folder/file" paths, and setStickers fills the two
 * parallel lists from templates, thumbnail for display and image path for taps.
 */
package in.garritra.ImageEditor.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import logging.Logger;
import in.garritra.Garritra;
import in.garritra.ImageEditor.fragments.StickerTabFragment;
import in.garritra.R;
import in.garritra.models.Template;
import in.garritra.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This initializer runs before the constructor body, so every instance starts with the bubbles
     * list; a non-null constructor argument replaces it, while null keeps bubbles.
     */
    List<String> stickerPaths = loadBubbles();
    /**
     * Stays empty until setStickers, after which index i here matches index i in stickerPaths.
     */
    List<String> stickerNames = new ArrayList<>();

    private Context context;
    // 0: stickers bundled in the assets, 1: stickers loaded from their paths by Glide
    private int mode;
    private StickerTabFragment.StickerSelectListener listener;

    public StickerAdapter(Context context, List<String> stickerPaths, int mode, StickerTabFragment.StickerSelectListener listener) {
        this.context = context;
        if (stickerPaths != null)
            this.stickerPaths = new ArrayList<>(stickerPaths);
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Decodes on the calling thread; an open failure returns null, and the stream is closed after
     * decoding.
     */
    private Bitmap decodeAsset(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open(path)) {
            // BitmapFactory returns null for data it cannot decode, so the image view may receive
            // null.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads assets through the application singleton so the static loaders need no Context; for
     * "bubbles" holding a.png the result is ["bubbles/a.png"]. An empty folder or any exception is
     * logged and yields an empty list.
     */
    private static List<String> listAssets(String path) {
        List<String> files = new ArrayList<>();
        try {
            AssetManager assetManager = Garritra.getInstance().getAssets();
            String[] list;
            list = assetManager.list(path);
            if (list.length > 0) {
                for (String file : list) {
                    files.add(path + "/" + file);
                }
            } else {
                Logger.log("StickerAdapter", "List is empty");
            }

        } catch (Exception ex) {
            Logger.log("StickerAdapter", "Exception " + ex);
            ex.printStackTrace();
        }

        return files;
    }

    public static List<String> loadBubbles() {
        return listAssets("bubbles");
    }

    public static List<String> loadDecorativeBars() {
        return listAssets("decorative_bars");
    }

    public static List<String> loadFrames() {
        return listAssets("frames");
    }

    @Override
    public int getItemCount() {
        if (stickerPaths != null) {
            return stickerPaths.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any mode other than 0 displays through Glide, while the tap handler below acts only on
        // modes 0 and 1.
        if(mode == 0) {
            // The bitmap is decoded on every bind, with no caching between binds.
            Bitmap bitmap = decodeAsset(holder.itemView.getContext(), stickerPaths.get(position));
            StickerViewHolder viewHolder = (StickerViewHolder) holder;
            viewHolder.stickerImage.setImageBitmap(bitmap);
        } else {
            StickerViewHolder viewHolder = (StickerViewHolder) holder;
            Glide.with(context)
                    .load(stickerPaths.get(position))
                    .apply(Utils.getFitCenterRequestOptions())
                    .apply(RequestOptions.placeholderOf(R.drawable.loading))
                    .into(viewHolder.stickerImage);
        }
    }

    /**
     * Null is ignored; both lists are rebuilt together so their indices stay aligned, the grid
     * showing thumbnails while taps report full image paths.
     */
    public void setStickers(List<Template> stickerTemplates) {
        if(stickerTemplates != null) {
            stickerPaths = new ArrayList<>();
            stickerNames = new ArrayList<>();
            for(Template template : stickerTemplates) {
                stickerNames.add(template.getImagePath());
                stickerPaths.add(template.getThumbNail());
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base value, so all rows share one view type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false);
        return new StickerViewHolder(v);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;

        StickerViewHolder(View itemView) {
            super(itemView);

            stickerImage = (ImageView) itemView.findViewById(R.id.imgSticker);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        switch (mode) {
                            case 0:
                                // Decodes the asset again instead of reusing the displayed bitmap,
                                // so the listener gets a separate Bitmap, or null if decoding
                                // fails.
                                listener.onBitmapSelected(decodeAsset(context, stickerPaths.get(getAdapterPosition())));
                                break;

                            case 1:
                                listener.onStickerSelected(stickerNames.get(getAdapterPosition()));
                                break;
                        }
                    }
                }
            });
        }
    }
}
