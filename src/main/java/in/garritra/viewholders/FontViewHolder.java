package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * A font row: the font's name drawn in that font, and a premium badge.
 */
public class FontViewHolder extends RecyclerView.ViewHolder {
    public TextView fontName;
    public View premiumIcon;

    public FontViewHolder(View itemView) {
        super(itemView);
        // The generic findViewById infers TextView here; another view type under this id fails at
        // runtime.
        fontName = itemView.findViewById(R.id.fontName);
        premiumIcon = itemView.findViewById(R.id.premiumIcon);
    }
}
