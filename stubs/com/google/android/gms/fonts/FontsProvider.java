package com.google.android.gms.fonts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the downloadable-fonts provider of Google Play services (authority
 * "com.google.android.gms.fonts" in package com.google.android.gms), which is not on this host.
 * It answers the provider contract of android.provider.FontsContract: a query of
 * "name=F&weight=W&italic=I..." gives one row (_id, file_id, font_ttc_index, font_variation_settings,
 * font_weight, font_italic, result_code), and content://<authority>/file/<file_id> opens the font file.
 * Every family name is served as DejaVu Sans, the regular or the bold face by the asked weight, from
 * the copies the project ships (src/main/res/font, relative to the project root); the faces are upright.
 */
public class FontsProvider extends ContentProvider {

    /** Font files by file_id, with their weights. */
    static final String[] FILES = {"src/main/res/font/verdana_0.ttf", "src/main/res/font/anicillary_bold.ttf"};
    static final int[] WEIGHTS = {400, 700};

    private static final String[] COLUMNS = {"_id", "file_id", "font_ttc_index", "font_variation_settings",
            "font_weight", "font_italic", "result_code"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = null;
        int weight = 400;
        for (String pair : selectionArgs[0].split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("name")) {
                name = kv[1];
            } else if (kv.length == 2 && kv[0].equals("weight")) {
                weight = (int) Float.parseFloat(kv[1]);
            }
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (name == null || name.isEmpty()) {
            cursor.addRow(new Object[]{0, 0, 0, null, 400, 0, FontsContract.Columns.RESULT_CODE_MALFORMED_QUERY});
            return cursor;
        }
        int id = weight >= 600 ? 1 : 0;
        cursor.addRow(new Object[]{id, id, 0, null, WEIGHTS[id], 0, FontsContract.Columns.RESULT_CODE_OK});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 0 || id >= FILES.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(FILES[(int) id]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
