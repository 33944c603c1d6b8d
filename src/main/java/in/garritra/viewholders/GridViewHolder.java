package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import in.garritra.R;

/**
 * Grid tile of grid_content (image cards, wallpapers, explore feed) and sticker_content (sticker
 * selection). Views a layout does not have stay null.
 */
public class GridViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    // the same image view, under the name the wallpaper grid binds
    public ImageView thumbnail;
    public View deleteContainer;
    public ImageView deleteButton;
    public View premiumIcon;
    public View container;
    public View checkIcon;
    public View selectContainer;

    public GridViewHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.grid_image);
        // thumbnail and imageView hold one object, so an image set through either name shows on
        // the same view.
        thumbnail = imageView;
        deleteContainer = view.findViewById(R.id.grid_delete_container);
        // Casting a null result passes, so a layout without the delete button simply leaves it
        // null.
        deleteButton = (ImageView) view.findViewById(R.id.grid_delete);
        premiumIcon = view.findViewById(R.id.grid_premium);
        container = view.findViewById(R.id.grid_container);
        checkIcon = view.findViewById(R.id.grid_check);
        selectContainer = view.findViewById(R.id.grid_select_container);
    }
}
