package in.garritra.ImageEditor.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the main screen and the editor: a progress dialog, a short message, and the storage
 * permission check whose answer comes back through onPermissionResult.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code for every permission asked through hasPermission, not only storage ones.
     */
    public static final int READ_WRITE_STORAGE = 52;
    private ProgressDialog progressDialog;

    /**
     * True when the permission is granted; otherwise it is requested and false is returned.
     */
    public boolean hasPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            // The answer arrives later through onRequestPermissionsResult and then
            // onPermissionResult, so callers must wait for that callback when this returns false.
            ActivityCompat.requestPermissions(this, new String[]{permission}, READ_WRITE_STORAGE);
        }
        return isGranted;
    }

    /**
     * Answer to a storage permission request; subclasses override it to go on.
     */
    public void onPermissionResult(boolean isGranted, String permission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is reported. An empty grantResults, as on a cancelled request,
        // reports nothing at all.
        if (requestCode == READ_WRITE_STORAGE && grantResults.length > 0) {
            onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
        }
    }

    protected void showProgress(@NonNull String message) {
        // Only one dialog is kept; an earlier one is dismissed first so it does not stay on screen
        // with its reference lost.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // It cannot be cancelled, so only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the message for the given milliseconds; a saved file's path is shown under it.
     */
    protected void showMessage(@NonNull String message, int duration, String savedPath) {
        String text = savedPath == null ? message : message + "\n" + savedPath;
        View view = findViewById(android.R.id.content);
        // Snackbar needs a view to attach to. The Toast fallback ignores duration and is always
        // short.
        if (view != null) {
            Snackbar.make(view, text, duration).show();
        } else {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
