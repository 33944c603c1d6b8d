/*
 * Keeps a language row's container and name label, found once by id in the item view, so an
 * adapter can set the name and attach handlers to the container.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * Language row (language_content).
 */
public class LanguageViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public TextView languageName;

    public LanguageViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.language_container);
        languageName = (TextView) view.findViewById(R.id.language_name);
    }
}
