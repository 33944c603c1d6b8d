/*
 * Lists sticker packs in a dialog so the templates handed to the constructor can be added to the
 * pack the user taps. Each row shows the pack name and its sticker count out of 30. A tap turns
 * every template into a Sticker named by the last segment of its image path and saves them into
 * the pack through StickerPackHelper. When the host fragment is a StickerCollectionFragment, the
 * tap also switches it to selectable mode with the pack name as its source. The dialog is
 * dismissed after every tap, whether or not anything was saved.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;
import in.garritra.WhatsAppSticker.StickerPack;
import in.garritra.models.Sticker;
import in.garritra.models.StickerLink;
import in.garritra.models.Template;
import in.garritra.fragments.StickerCollectionFragment;
import in.garritra.Helpers.StickerPackHelper;
import in.garritra.Helpers.ToastHelper;
import in.garritra.viewholders.ChoosePackViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChoosePackAdapter extends RecyclerView.Adapter {

    /**
     * A copy of the constructor argument, so later changes to the caller's list do not show here;
     * it stays null when null is passed, which makes getItemCount return 0.
     */
    public List<StickerPack> packs;
    /**
     * Templates to add; when null, a tap only dismisses the dialog.
     */
    private List<Template> stickers;
    private Activity activity;
    Dialog dialog;
    private Fragment fragment;

    public ChoosePackAdapter(Activity activity, List<StickerPack> packs, List<Template> stickers, Dialog dialog, Fragment fragment) {
        if (packs != null)
            this.packs = new ArrayList<>(packs);
        this.stickers = stickers;
        this.activity = activity;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        if (packs != null && packs.size() > 0) {
            return packs.size();
        }
        return 0;
    }

    public ChoosePackViewHolder createHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(activity).inflate(R.layout.choose_pack_dialog_content, parent, false);
        return new ChoosePackViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPack((ChoosePackViewHolder) holder, position);
    }

    public void bindPack(ChoosePackViewHolder holder, final int position) {
        final StickerPack pack = packs.get(position);
        // Only the first row gets the yellow folder background; the others are set back to grey,
        // so a recycled holder does not keep it.
        holder.folderIcon.setBackgroundResource(position == 0 ? R.drawable.folder_yellow : R.drawable.folder_grey);
        holder.nameText.setText(pack.name);
        // A pack with a null or empty sticker list shows "0/30", one with 12 stickers shows
        // "12/30".
        String count = "0/30";
        if (pack.getStickers() != null && pack.getStickers().size() > 0) {
            count = pack.getStickers().size() + "/30";

        }
        holder.countText.setText(count);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<StickerLink> links = new ArrayList<>();
                ArrayList<String> emojies = new ArrayList<>();
                if (ChoosePackAdapter.this.stickers != null) {
                    // The pack may hold at most 30 stickers after the add: 25 existing plus 5
                    // templates is 30 and is saved, while 25 plus 6 is 31 and only shows the
                    // toast.
                    if (pack.getStickers().size() + ChoosePackAdapter.this.stickers.size() <= 30) {
                        for (Template t : ChoosePackAdapter.this.stickers) {
                            Uri i = Uri.parse(t.getImagePath());
                            // Every sticker created in one tap shares the same empty emoji list.
                            Sticker s = new Sticker(i.getLastPathSegment(), emojies);

                            StickerLink link = new StickerLink(s, t.getImagePath());
                            links.add(link);
                        }
                        // The fragment is marked selectable only after this save call returns.
                        StickerPackHelper helper = new StickerPackHelper(ChoosePackAdapter.this.activity);
                        helper.saveStickerPack(pack, links);
                        if (ChoosePackAdapter.this.fragment != null) {
                            if(ChoosePackAdapter.this.fragment instanceof StickerCollectionFragment){
                                ((StickerCollectionFragment)ChoosePackAdapter.this.fragment).selectable=true;
                                ((StickerCollectionFragment)ChoosePackAdapter.this.fragment).sourceName=pack.name;
                            }
                        }
                    } else {
                        ToastHelper.showShortToast("Cannot add More than 30");
                    }
                }
                // Runs on both branches, so the dialog also closes after the over-limit toast.
                if (ChoosePackAdapter.this.dialog != null)
                    ChoosePackAdapter.this.dialog.dismiss();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
