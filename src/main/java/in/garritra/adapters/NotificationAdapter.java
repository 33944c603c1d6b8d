/*
 * Binds NotificationItems into rows made of a title, content text, a reformatted time and an
 * optional circular banner image. The title may carry the banner's URL after an underscore. A date
 * that cannot be parsed is shown as it is stored. removeItem deletes a row from the list the
 * caller passed in and rebinds the rows after it.
 */
package in.garritra.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.garritra.R;
import in.garritra.models.NotificationItem;
import in.garritra.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows NotificationItem items. The list is kept by reference, so removeItem also changes the
 * caller's list.
 */
public class NotificationAdapter extends RecyclerView.Adapter {
    /**
     * The month uses Locale.ENGLISH so its abbreviation does not depend on the device language.
     * The other formats use the default locale.
     */
    private SimpleDateFormat mdformat = new SimpleDateFormat("MMM", Locale.ENGLISH);
    private SimpleDateFormat ddformat = new SimpleDateFormat("dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm" );
    private SimpleDateFormat dtFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private Context context;
    private List<NotificationItem> notifications;

    public NotificationAdapter(Context context, List<NotificationItem> notifications) {

        this.context = context;
        if (notifications != null) {
            // This is not a copy: the caller's list and this adapter share the same object.
            this.notifications = notifications;
        }

    }

    @Override
    public int getItemCount() {
        if (notifications != null) {
            return notifications.size();
        }
        return 0;
    }

    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent's context rather than the stored one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notilayout, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Reformats "dd/MM/yyyy HH:mm" to day-month-time, for example "05/03/2021 14:30" becomes
     * "05-Mar 14:30".
     */
    public String formatDate(String date) throws ParseException {
        // Text that does not fit "dd/MM/yyyy HH:mm" throws ParseException, which bindViewHolder
        // catches.
        Date dt = dtFormat.parse(date);
        String day = ddformat.format(dt);
        String month= mdformat.format(dt);
        String time=timeFormat.format(dt);
        return day+"-"+month.substring(0,3)+" "+time;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NotificationViewHolder) holder,position);
    }

    public void bindViewHolder(NotificationViewHolder holder, int position) {
        NotificationItem n=notifications.get(position);
        String title=n.title;
        String[] image_title = null;

        // a title may carry a banner image after "_"
        if(title.contains("_")){
            // With more than one underscore, only the first two pieces are used. For example,
            // "A_b_c" shows "A" and loads "b".
            image_title =title.split("_");

        }

        // With "Sale_img.png" the title shows "Sale" and img.png loads as a circular banner. A
        // trailing "_" splits to one element, so a banner needs two.
        holder.titleView.setText(image_title!=null&& image_title.length>0 ? image_title[0] :n.title);

        // When there is no banner, the view is hidden, which also clears a banner left over from a
        // recycled row.
        if(image_title!=null&&image_title.length>1){
            holder.bannerView.setVisibility(View.VISIBLE);
            Glide.with(context).load(image_title[1]).apply(Utils.getCircleCropRequestOptions()).into(holder.bannerView);
        }else{
            holder.bannerView.setVisibility(View.GONE);
        }

        holder.contentView.setText(n.content);
        // On a parse failure the time view shows the stored text, not a recycled row's time.
        try{
            holder.timeView.setText(formatDate(n.date));
        }catch (ParseException e){
            e.printStackTrace();
            holder.timeView.setText(n.date);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * The item is removed from the shared list, then rows are rebound from position onward, with
     * the new list size as the count. For example, removing index 2 of 5 rebinds starting at 2
     * with a count of 4. There is no bounds check, so a bad index throws as List.remove does.
     */
    public void removeItem(int position) {
        notifications.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,notifications.size());
    }

    /**
     * Looks up the row's views once when the holder is created, so binding can reuse them.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView iconView;
        public ImageView bannerView;

        public NotificationViewHolder(View view){
            super(view);
            titleView=(TextView)view.findViewById(R.id.title);
            contentView=(TextView)view.findViewById(R.id.notContent);
            timeView=(TextView)view.findViewById(R.id.time);
            iconView=(ImageView)view.findViewById(R.id.icon);
            bannerView=(ImageView)view.findViewById(R.id.banner);

        }
    }
}
