/*
 * Lists every ToolType constant as a tappable row and reports the tapped one through
 * ToolClickListener. Row labels come from the constant names. A lock badge is shown only when
 * locks were requested, the tool is premium and Settings2.isEnabled is false. The tools array is
 * fixed when the adapter is built, so row positions map one-to-one onto ToolType.values().
 */
package in.garritra.ImageEditor.tools;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.garritra.ImageEditor.controller.ToolType;
import in.garritra.R;
import in.garritra.utils.Settings2;

/**
 * The editor's tool strip: one row per ToolType, in the enum's order. A tap reports the tool.
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

    private ToolClickListener listener;
    /**
     * When set, premium tools carry a lock badge until Settings2.isEnabled.
     */
    private boolean showLocks;
    /**
     * Snapshot of the enum in declaration order; row i shows tools[i] and a tap on it reports
     * tools[i].
     */
    private ToolType[] tools = ToolType.values();

    public interface ToolClickListener {
        void onToolSelected(ToolType toolType);
    }

    public ToolsAdapter(ToolClickListener listener, boolean showLocks) {
        this.listener = listener;
        this.showLocks = showLocks;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        ToolType tool = tools[position];
        String name = tool.name();
        // Keeps the first letter upper case and lowers the rest, e.g. STICKER becomes Sticker.
        holder.toolName.setText(name.substring(0, 1) + name.substring(1).toLowerCase());
        // Settings2.isEnabled is read only when a row binds, so a change shows once the rows are
        // rebound, e.g. after notifyDataSetChanged.
        holder.lockIcon.setVisibility(showLocks && isPremium(tool) && !Settings2.isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The asset stickers are the premium tool (StickerDialog asks for premium before adding one).
     */
    static boolean isPremium(ToolType tool) {
        return tool == ToolType.STICKER;
    }

    @Override
    public int getItemCount() {
        return tools.length;
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        TextView toolName;
        View lockIcon;

        ToolViewHolder(View itemView) {
            super(itemView);
            toolName = itemView.findViewById(R.id.txtTool);
            lockIcon = itemView.findViewById(R.id.imgToolLock);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives the row's position at tap time rather than the
                        // position it had when it was bound.
                        listener.onToolSelected(tools[getAdapterPosition()]);
                    }
                }
            });
        }
    }
}
