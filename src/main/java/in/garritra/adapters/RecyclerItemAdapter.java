/*
 * Shows a list of Pack items and hands both view creation and binding to a SkuAdapter set through
 * setProvider. setProvider must be called before the list is displayed. Each pack's getViewType
 * becomes the view type given to the provider when it creates a holder. As a SkuProvider, the
 * adapter also hands out packs by position. setPacks keeps the caller's list itself, not a copy,
 * and redraws everything.
 */
package in.garritra.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import in.garritra.billing.delegates.SkuAdapter;
import in.garritra.listeners.SkuProvider;
import in.garritra.models.Pack;
import in.garritra.viewholders.PackViewHolder;

import java.util.List;

public class RecyclerItemAdapter extends RecyclerView.Adapter implements SkuProvider {

    private SkuAdapter provider;
    private List<Pack> packs;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no holders are requested before setPacks.
        if (packs == null) return 0;
        else return packs.size();
    }

    public PackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return provider.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PackViewHolder) holder, position);
    }

    public void setProvider(SkuAdapter provider) {
        this.provider = provider;
    }

    public void bindViewHolder(PackViewHolder holder, int position) {
        provider.bindSku(getSkuAt(position), holder);
    }

    public void setPacks(List<Pack> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // This returns 0 when there is no list. Otherwise the type comes from the pack, so the
        // provider must build a holder for every type the packs use.
        if (packs == null) return 0;
        else return packs.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public Pack getSkuAt(int position) {
        // This returns null when there is no list. A position out of range throws from List.get.
        if(packs==null){return null;}
        return packs.get(position) ;
    }

}
