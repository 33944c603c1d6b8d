/*
 * Loads the saved sticker packs once in onCreate and registers every one before any UI is shown.
 * With exactly one pack, the activity opens StickerPackDetailsActivity and closes itself without
 * animation, so the user lands directly on the details screen. Otherwise, including when there are
 * no packs, it shows a list whose rows open the tapped pack's details with an up button. The list
 * adapter calls back into the activity's showStickerPack.
 */
package in.garritra.WhatsAppSticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.garritra.R;

import java.util.List;

/**
 * My Stickers: lists the saved sticker packs, or opens the details of the only one.
 */
public class EntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<StickerPack> stickerPacks = StickerPackLoader.loadStickerPacks(this);
        // Registration runs for every loaded pack before the pack count decides which screen to
        // show.
        for (StickerPack stickerPack : stickerPacks) {
            StickerPackRegistry.register(this, stickerPack);
        }

        // Only exactly one pack skips the list; zero or several packs fall through to it, so an
        // empty list appears when there are none.
        if (stickerPacks.size() == 1) {
            // false hides the up button on the details screen, because this activity finishes and
            // leaves no list to return to.
            showStickerPack(stickerPacks.get(0), false);
            finish();
            // A zero-duration transition suppresses the closing animation, so the hand-off to
            // details looks like a single screen.
            overridePendingTransition(0, 0);
            // Returning here keeps setContentView and the list setup from running on an activity
            // that is finishing.
            return;
        }

        setContentView(R.layout.activity_sticker_entry);
        Toolbar toolbar = findViewById(R.id.sticker_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setTitle(R.string.my_stickers_sticker);

        RecyclerView packList = findViewById(R.id.sticker_pack_list);
        packList.setLayoutManager(new LinearLayoutManager(this));
        packList.setAdapter(new StickerPackListAdapter(stickerPacks));
    }

    private void showStickerPack(StickerPack stickerPack, boolean showUpButton) {
        Intent intent = new Intent(this, StickerPackDetailsActivity.class);
        intent.putExtra(StickerPackDetailsActivity.EXTRA_SHOW_UP_BUTTON, showUpButton);
        intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_DATA, stickerPack);
        startActivity(intent);
    }

    class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

        private List<StickerPack> stickerPacks;

        StickerPackListAdapter(List<StickerPack> stickerPacks) {
            this.stickerPacks = stickerPacks;
        }

        @Override
        public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_list_item, parent, false);
            return new StickerPackViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StickerPackViewHolder holder, int position) {
            final StickerPack stickerPack = stickerPacks.get(position);
            holder.nameText.setText(stickerPack.name);
            holder.publisherText.setText(stickerPack.publisher);
            // Shows the number of stickers in the pack, converted to text.
            holder.countText.setText(String.valueOf(stickerPack.getStickers().size()));
            // The tray image loads through the URI that StickerPackLoader builds from the pack
            // identifier and the tray file name.
            Glide.with(EntryActivity.this).load(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile)).into(holder.trayImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true shows an up button on the details screen, and pressing it finishes that
                    // screen and comes back to this list.
                    showStickerPack(stickerPack, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerPacks.size();
        }
    }

    static class StickerPackViewHolder extends RecyclerView.ViewHolder {

        ImageView trayImage;
        TextView nameText;
        TextView publisherText;
        TextView countText;

        StickerPackViewHolder(View itemView) {
            super(itemView);
            trayImage = itemView.findViewById(R.id.sticker_pack_tray_image);
            nameText = itemView.findViewById(R.id.sticker_pack_name);
            publisherText = itemView.findViewById(R.id.sticker_pack_publisher);
            countText = itemView.findViewById(R.id.sticker_pack_count);
        }
    }
}
