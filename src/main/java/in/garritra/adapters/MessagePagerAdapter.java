/*
 * Pages through Message texts, each page with share, copy and WhatsApp buttons that act on that
 * message's text. instantiateItem builds each page and tags it with its Message, so
 * getItemPosition can later tell whether the page still matches the list. setSource supplies the
 * fragment and the share details that a text tap needs. expand() switches pages built afterwards
 * to a large scrolling layout. addPlaceholder appends a blank Message while more are loading, and
 * removePlaceholder takes the last entry off again.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garritra.R;
import in.garritra.fragments.HomeFragment;
import in.garritra.models.Message;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessagePagerAdapter extends PagerAdapter {

    private List<Message> messages;
    private Activity activity;
    private ViewPager pager;
    private android.support.v4.app.Fragment fragment;
    /**
     * This one instance handles sharing, copying to the clipboard and sending to WhatsApp for
     * every page.
     */
    private Utils utils;
    private int packId;
    private String shareTitle;
    private int messageType;
    /**
     * This flag is read only while a page is built, so pages that already exist keep their compact
     * layout until they are rebuilt.
     */
    private boolean expanded=false;

    public MessagePagerAdapter(Activity activity, List<Message> messages, ViewPager pager) {
        this.activity = activity;
        if(messages!=null){this.messages = new ArrayList<>(messages); }
        this.pager = pager;
        utils = new Utils();
    }

    /**
     * The id is a list index. An index out of range throws IndexOutOfBoundsException, as List.get
     * does.
     */
    public Message getMessage(int id) {
        return messages.get(id);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.message_pager_content, container, false);
        final Message message = messages.get(position);
        // The tag links the page view back to its Message, which is what getItemPosition looks up.
        view.setTag(message);
        TextView text = (TextView) view.findViewById(R.id.message_text);
        text.setText(message.text);

        RelativeLayout shareContainer=(RelativeLayout)view.findViewById(R.id.share_container);
        RelativeLayout copyContainer =(RelativeLayout)view.findViewById(R.id.copy_container);
        RelativeLayout whatsappContainer=(RelativeLayout)view.findViewById(R.id.whatsapp_share_container);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until setSource has given a HomeFragment. The open call passes
                // the pack id, share title, message type and this page's position.
                if(fragment instanceof HomeFragment){
                    Utils.openFragmentActivity(fragment.getActivity(),packId,shareTitle,messageType,position);
                }
            }
        });

        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utils.shareChooser(activity, message.getText());

            }
        });

        copyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.copyToClipboard(activity.getResources().getString(R.string.app_name),message.getText());
            }
        });

        whatsappContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.shareToWhatsApp(activity,message.getText());
            }
        });

        // Expanded layout: the text fills the card at size 20 and scrolls up to 50 lines, with
        // 50dp of bottom padding to keep clear of the buttons. The card gets 30dp side margins and
        // 10dp top and bottom margins.
        if(expanded){
            RelativeLayout.LayoutParams textParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            text.setLayoutParams(textParam);
            text.setTextSize(20f);
            text.setVerticalScrollBarEnabled(true);
            text.setMovementMethod(new android.text.method.ScrollingMovementMethod());
            text.setMaxLines(50);
            text.setPadding(Utils.dpToPx(5f),Utils.dpToPx(5f),Utils.dpToPx(5f),Utils.dpToPx(50f));
            CardView cardView = (CardView)view.findViewById(R.id.card_view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(Utils.dpToPx(30),Utils.dpToPx(10),Utils.dpToPx(30),Utils.dpToPx(10));
            cardView.setLayoutParams(params);
        }else {
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textParam.setMargins(Utils.dpToPx(15f), Utils.dpToPx(0f), Utils.dpToPx(15f), Utils.dpToPx(0f));
            text.setLayoutParams(textParam);
            text.setMaxLines(4);
        }

        container.addView(view);

        return view;
    }

    public void setSource(android.support.v4.app.Fragment fragment, String shareTitle, int messageType, int packId) {
        this.fragment = fragment;
        this.shareTitle = shareTitle;
        this.messageType = messageType;
        this.packId = packId;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page keeps its place while its message is in the list; only a page whose message has
        // left it (the blank placeholder's) is rebuilt, so the message loaded into its place shows.
        int index = messages.indexOf(((View) object).getTag());
        // Returning POSITION_NONE makes the ViewPager call destroyItem and then instantiateItem
        // again for that slot.
        return index < 0 ? POSITION_NONE : index;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of message_pager_content to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    /**
     * This is ignored when the list is null, so appending never creates the list. Each call
     * redraws the whole pager.
     */
    public void addMessage(Message message) {
        if(messages!=null){
            messages.add(message);
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list is ignored. Otherwise the list is copied and existing pages are checked
     * again through getItemPosition.
     */
    public void setMessages(List<Message> messages) {
        if(messages!=null&&messages.size()>0){
            this.messages = new ArrayList<>(messages);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if(messages!=null){
            return messages.size();
        }
        return 0;
    }

    /**
     * Each message goes through addMessage, so notifyDataSetChanged runs once per message. For
     * example, ten messages cause ten refreshes.
     */
    public void addMessages(List<Message> list) {
        if(list!=null&&list.size()>0){
            for (Message m:list   ) {
                addMessage(m);
            }
        }
    }

    private boolean addingPlaceholder=false;
    /**
     * An empty Message is appended only when the list already has messages, so an empty pager
     * never shows just a placeholder.
     */
    public void addPlaceholder() {
        addingPlaceholder=true;
        if(messages!=null&&messages.size()>0){
            addMessage(new Message());
        }
    }

    /**
     * The last entry is removed without checking that addPlaceholder added it. Calling this when
     * no placeholder is present drops the last real message.
     */
    public void removePlaceholder(){
        addingPlaceholder=false;
        if(messages!=null&&messages.size()>0){
            int lastIndex=messages.size()-1;
            if(getMessage(lastIndex)!=null){
                messages.remove(lastIndex);
                notifyDataSetChanged();
            }

        }
    }

    /**
     * This affects only pages built after the call. Pages already on screen keep their layout
     * until they are recreated.
     */
    public void expand() {
        this.expanded=true;
    }
}
