/*
 * Shows sticker templates in a grid where tapping a cell toggles its selection. The check icon,
 * the Template's selected flag and the selected list are kept in step. After each toggle,
 * updateSelection tells the host StickerCollectionFragment whether anything is chosen.
 * showAddToPackDialog turns the selection into StickerLinks, lists existing packs through
 * ChoosePackAdapter, and can save a new pack from the typed name. When the dialog closes after a
 * save has marked the fragment selectable, the listener clears every selection and resets the
 * fragment.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import in.garritra.Helpers.StickerPackHelper;
import in.garritra.Helpers.ToastHelper;
import in.garritra.R;
import in.garritra.WhatsAppSticker.StickerPack;
import in.garritra.enums.EdgeMode;
import in.garritra.fragments.StickerCollectionFragment;
import in.garritra.models.Sticker;
import in.garritra.models.StickerLink;
import in.garritra.models.Template;
import in.garritra.utils.EdgeSpacingDecoration;
import in.garritra.utils.Utils;
import in.garritra.viewholders.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StickerSelectionAdapter extends RecyclerView.Adapter {

    private List<Template> stickers;
    private Activity activity;
    android.support.v4.app.Fragment fragment;
    /**
     * Created on the first selection. It holds the same Template objects as stickers, so the flags
     * and this list describe one set.
     */
    List<Template> selected;
    private final String tag="StickerAdapter";
    /**
     * This is the column count for the pack grid inside the dialog.
     */
    private int spanCount=3;
    public StickerSelectionAdapter(Activity activity, List<Template> stickers,android.support.v4.app.Fragment fragment) {

        this.activity = activity;
        if(stickers!=null){
            this.stickers = new ArrayList<>(stickers);
        }
        this.fragment=fragment;


    }

    @Override
    public int getItemCount() {
        if(stickers!=null&&stickers.size()>0){
            return stickers.size();
        }
        return 0;
    }

    public GridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent means the root's layout_ attributes are not applied, and the
        // grid supplies the layout params instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.sticker_content,null, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GridViewHolder) holder,position);
    }
    public void bindViewHolder(final GridViewHolder holder, final int position) {
        final Template template = stickers.get(position);
        // The icon is set from the template's flag on every bind, so a recycled cell never shows
        // another template's check.
        holder.checkIcon.setVisibility(template.isSelected()?View.VISIBLE:View.GONE);
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(activity);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        Glide.with(activity).load(stickers.get(position).thumbNail)
                .apply(Utils.getCenterCropRequestOptions())
                .apply(RequestOptions.placeholderOf(circularProgressDrawable))
                .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstRun) {
                            circularProgressDrawable.stop();
                            circularProgressDrawable.setVisible(false,false);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                .into(holder.imageView);
        holder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and then the icon and the list follow it. Deselecting
                // removes the same template object from selected.
                template.setSelected(!template.isSelected());
                if(template.isSelected()){
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    if(selected==null){
                        selected=new ArrayList<>();
                    }
                    selected.add(template);
                }else{
                    holder.checkIcon.setVisibility(View.GONE);
                    selected.remove(template);
                }
                updateSelection();

            }
        });
    }

    /**
     * A null or empty list is ignored. The list is copied but the Template objects are shared, so
     * their selected flags carry over.
     */
    public void setStickers(List<Template> stickers) {
        if(stickers!=null&&stickers.size()>0){
            Utils.log(tag,"updating List Gird "+stickers.size());
            this.stickers=new ArrayList<>(stickers);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * The links are built from the selection once, when the dialog opens. Selection changes made
     * afterwards do not reach them.
     */
    public void showAddToPackDialog() {
        List<StickerLink> links=new ArrayList<>();
        List<String> emotions=new ArrayList<>();
        if(selected!=null){
            for (Template t:selected  ) {
                // The last segment of each image path becomes the sticker's name. For example,
                // ".../stickers/cat.webp" gives "cat.webp". Every sticker shares the same empty
                // emotions list.
                Uri u= Uri.parse(t.getImagePath());
                Sticker sticker=new Sticker(u.getLastPathSegment(),emotions);
                StickerLink link=new StickerLink(sticker,t.getImagePath());
                links.add(link);

            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
        View layout = LayoutInflater.from(activity).inflate(R.layout.add_to_pack_dialog, null, false);
        builder.setView(layout);
        StickerPackHelper helper=new StickerPackHelper(activity);
        List<StickerPack> packs=helper.getStickerPacks();
        Dialog dialog = builder.create();
        RecyclerView recyclerView = layout.findViewById(R.id.recycler_pack);
        ChoosePackAdapter adapter = new ChoosePackAdapter(activity,packs,selected,dialog,fragment);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,spanCount));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(activity,R.dimen.Dimen_0DP,R.dimen.Dimen_10DP,R.dimen.Dimen_0DP,R.dimen.Dimen_0DP, EdgeMode.ALL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        EditText newCollectionName= layout.findViewById(R.id.new_collection_name);
        ImageView addtoCollection = layout.findViewById(R.id.add_to_collection_button);
        addtoCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // links is never null here, so only the size test matters. A pack needs at least
                // three stickers, and fewer shows a toast instead.
                if(links!=null&&links.size()>=3){
                    String s=newCollectionName.getText().toString();
                    StickerPackHelper helper=new StickerPackHelper(activity);
                    // The typed name becomes both the pack's identifier and its name, and the
                    // remaining fields are fixed values.
                    helper.saveStickerPack(new StickerPack(s,s,"publisher.example","tray_icon.png","","","",""),links);
                    // Marking the fragment selectable is what lets the dismiss listener clear the
                    // selection afterwards.
                    if(fragment!=null&&fragment instanceof StickerCollectionFragment){
                        ((StickerCollectionFragment)fragment).selectable=true;
                        ((StickerCollectionFragment)fragment).sourceName=s;
                    }
                }else{
                    ToastHelper.showShortToast("Collection should contain at least 3 Stickers");
                }
                // The dialog closes in both cases, so a short selection cannot be retried without
                // reopening it.
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        // The dialog is shown only when Utils.ensureStoragePermission returns true. Otherwise it
        // is built but never shown.
        if(Utils.ensureStoragePermission(activity)){
            dialog.show();

        }

        // The selection is reset only when the fragment is selectable, which the save branch sets.
        // Each cell that was checked is unticked and redrawn, the fragment's flags are cleared,
        // and the add button is updated.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(fragment!=null&&fragment instanceof StickerCollectionFragment&&((StickerCollectionFragment)fragment).selectable){
                    if(selected!=null){
                        selected.clear();
                    }
                    if(stickers!=null&&stickers.size()>0){
                        for(int i=0;i<stickers.size();i++){
                            Template t=stickers.get(i);
                            if(t.isSelected()){
                                t.setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                    }
                    ((StickerCollectionFragment)fragment).selectable=false;
                    ((StickerCollectionFragment)fragment).sourceName=null;
                    updateSelection();
                }
            }
        });

    }

    /**
     * The fragment must be a StickerCollectionFragment, or the cast throws. Both branches make the
     * same call and pass whether at least one template is selected.
     */
    public void updateSelection() {
        boolean atleastOne=false;
        if(selected!=null&&selected.size()>0){
            atleastOne=true;
            ((StickerCollectionFragment)fragment).setAddEnabled(atleastOne);
        }else{
            ((StickerCollectionFragment)fragment).setAddEnabled(atleastOne);
        }

    }
}
