/*
 * Lists font family names, each drawn in its own typeface, and hands the tapped name to an
 * ObjectClickListener. The names are "Normal" followed by one of two string-array resources,
 * chosen by the stored language setting. The adapter registers itself as the FontHelper's
 * StatusCallback; when a message equal to a font name arrives, that row is rebound, so bindFont
 * asks getFont for the typeface again.
 */
package in.garritra.ImageEditor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.Helpers.PreferenceHelper;
import in.garritra.ImageEditor.helpers.FontHelper;
import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.listeners.StatusCallback;
import in.garritra.viewholders.FontViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter implements StatusCallback {
    private List<String> fontNames;
    private Context context;
    private ObjectClickListener clickListener;
    private FontHelper fontManager;

    public FontAdapter(Context context, ObjectClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;

        // Must follow the context assignment above, because loading reads the string arrays
        // through the context.
        loadFontNames();
        fontManager = new FontHelper(this.context, null);
        fontManager.setListener(this);
    }

    @Override
    public int getItemCount() {
        if (fontNames != null)
            return fontNames.size();
        return 0;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fonts = LayoutInflater.from(context).inflate(R.layout.fonts_content, parent, false);
        return new FontViewHolder(fonts);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    public void bindFont(FontViewHolder holder, int position) {
        // Position 0 is "Normal" and keeps the default typeface
        Typeface typeface = position != 0 ? fontManager.getFont(fontNames.get(position)) : null;
        holder.fontName.setTypeface(typeface);
        // The premium badge is always hidden in this list.
        holder.premiumIcon.setVisibility(View.GONE);
        holder.fontName.setText(fontNames.get(position));
        // The listener is reattached on every bind and captures this bind's position, so a
        // recycled row reports the name it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(fontNames.get(position));
            }
        });
    }

    void loadFontNames() {
        fontNames = new ArrayList<>();
        fontNames.add("Normal");
        PreferenceHelper preferenceHelper = new PreferenceHelper();
        // A stored language of 2 selects the hindi_family_names array; every other value selects
        // family_names.
        if (preferenceHelper.getLanguage() == 2) {
            fontNames.addAll(Arrays.asList(context.getResources().getStringArray(R.array.hindi_family_names)));
        } else {
            fontNames.addAll(Arrays.asList(context.getResources().getStringArray(R.array.family_names)));
        }
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onMessage(String message) {
        // Messages that are not font names are ignored; with duplicate names, indexOf refreshes
        // only the first occurrence.
        if (fontNames != null && fontNames.contains(message)) {
            notifyItemChanged(fontNames.indexOf(message));
        }
    }
}
