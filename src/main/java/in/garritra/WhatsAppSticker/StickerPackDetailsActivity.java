/*
 * Displays one pack received as a Parcelable in the starting Intent: its name, publisher, tray
 * image and a four-column grid of stickers, all loaded by Glide from URIs built by
 * StickerPackLoader. The add button sends the pack's identifier and name, together with the
 * provider authority, in an enable intent started for a result. onActivityResult shows any
 * validation error that comes back with a cancelled result. The up arrow appears only when the
 * caller asks for it, and pressing it finishes the activity.
 */
package in.garritra.WhatsAppSticker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.garritra.R;
import in.garritra.Helpers.ToastHelper;

/**
 * Shows a pack's stickers and offers it to WhatsApp with its enable-sticker-pack intent.
 */
public class StickerPackDetailsActivity extends AppCompatActivity {

    /**
     * Keys of the extras put on the enable intent in addStickerPackToWhatsApp.
     */
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    /**
     * Keys of the extras this activity reads from its own starting Intent; EntryActivity sets
     * both.
     */
    public static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    public static final String EXTRA_SHOW_UP_BUTTON = "show_up_button";
    public static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    /**
     * Request code that lets onActivityResult tell the reply to the enable request apart from any
     * other result.
     */
    public static final int ADD_PACK = 200;

    private StickerPack stickerPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // Precondition: the starting Intent must carry the pack under this key, because the code
        // below uses stickerPack without a check.
        stickerPack = getIntent().getParcelableExtra(EXTRA_STICKER_PACK_DATA);

        Toolbar toolbar = findViewById(R.id.sticker_toolbar);
        setSupportActionBar(toolbar);
        // With no extra the up button stays hidden; EntryActivity passes false when it opened this
        // screen for its only pack.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(EXTRA_SHOW_UP_BUTTON, false));
        getSupportActionBar().setTitle(stickerPack.name);

        ((TextView) findViewById(R.id.sticker_pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.sticker_pack_publisher)).setText(stickerPack.publisher);
        Glide.with(this).load(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile)).into((ImageView) findViewById(R.id.sticker_pack_tray_image));

        RecyclerView stickerGrid = findViewById(R.id.sticker_grid);
        // Four stickers per row.
        stickerGrid.setLayoutManager(new GridLayoutManager(this, 4));
        stickerGrid.setAdapter(new StickerPreviewAdapter());

        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identifier and name are read from stickerPack at the moment of the click.
                addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
            }
        });
    }

    private void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ENABLE_STICKER_PACK);
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        // The authority tells the receiver which provider holds the pack with this identifier.
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, StickerContentProvider.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName);
        try {
            // ActivityNotFoundException means no installed app handles the action, so the user
            // sees a toast instead of a crash.
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showShortToast("WhatsApp is not installed");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WhatsApp names why it refused the pack in "validation_error".
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED && data != null) {
            // Reached only for a cancelled ADD_PACK reply that carries data; a successful add
            // shows nothing.
            String validationError = data.getStringExtra("validation_error");
            if (validationError != null) {
                Log.e("StickerPackDetails", "Validation failed: " + validationError);
                ToastHelper.showShortToast(validationError);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow, and finishing returns to the screen that
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

        @Override
        public StickerPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_sticker_item, parent, false);
            return new StickerPreviewViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StickerPreviewViewHolder holder, int position) {
            // Positions index straight into the pack's sticker list, whose size getItemCount
            // reports.
            Sticker sticker = stickerPack.getStickers().get(position);
            // Each sticker loads from the URI built from the pack identifier and that sticker's
            // file name.
            Glide.with(StickerPackDetailsActivity.this).load(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, sticker.imageFileName)).into(holder.stickerImage);
        }

        @Override
        public int getItemCount() {
            // Requires the received pack to have a non-null sticker list.
            return stickerPack.getStickers().size();
        }
    }

    static class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;

        StickerPreviewViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker_image);
        }
    }
}
