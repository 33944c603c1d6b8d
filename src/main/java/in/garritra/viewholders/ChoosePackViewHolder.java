/*
 * Caches the three views of one pack row, so the adapter can set a pack's name and count without
 * looking them up again.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * Sticker pack row of choose_pack_dialog_content: folder icon, pack name and sticker count.
 */
public class ChoosePackViewHolder extends RecyclerView.ViewHolder {
    public View folderIcon;
    public TextView nameText;
    public TextView countText;

    public ChoosePackViewHolder(View view) {
        super(view);
        folderIcon = view.findViewById(R.id.pack_folder_icon);
        // Both text views are cast so their text can be set directly.
        nameText = (TextView) view.findViewById(R.id.pack_name);
        countText = (TextView) view.findViewById(R.id.pack_count);
    }
}
