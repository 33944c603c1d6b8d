/*
 * Lists Category names as rows and hands a tapped Category to the listener. A category with a
 * negative recordId gets white text on a brown background and never reaches the listener. Other
 * rows use the normal text colour, a transparent background, and pass the tap through.
 */
package in.garritra.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.models.Category;
import in.garritra.viewholders.EcardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EcardsAdapter extends RecyclerView.Adapter {

    /**
     * This is a copy of the constructor's list, or null when none was given, in which case the
     * count is 0.
     */
    private List<Category> ecards;
    private Context context;
    private ObjectClickListener listener;

    public EcardsAdapter(Context context, List<Category> ecards, ObjectClickListener listener) {
        this.context = context;
        if (ecards != null) {
            this.ecards = new ArrayList<>(ecards);
        }
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (ecards != null) {
            return ecards.size();
        }
        return 0;
    }

    public EcardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_ecards_content, parent, false);
        return new EcardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EcardViewHolder) holder, position);
    }

    public void bindViewHolder(final EcardViewHolder holder, int position) {
        final Category category = ecards.get(position);
        holder.titleView.setText(category.name);
        // Both branches set clickability and both colours because holders are recycled. A branch
        // that skipped one of them would leave the previous row's style behind.
        if(category.recordId<0){
            holder.itemView.setClickable(false);
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.brown_color_picker));
        }else{
            holder.itemView.setClickable(true);
            holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // The recordId test is repeated here. A row with a negative id therefore never reports a
        // click, whatever its clickable state.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null&&category.recordId>=0){
                    listener.onClick(category);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
