/*
 * Records that a share went through when the system chooser reports the picked app. For each extra
 * in the broadcast it reads the value as a ComponentName, logs that app's label and sets
 * Settings2.imageShared, which AppRateHelper.checkRateDialog resets.
 */
package in.garritra.Helpers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import in.garritra.utils.Settings2;

import java.util.Objects;
import java.util.Set;

/*
  BroadcastReceiver designed to receive information about component selected by the
  user from list of apps presented by the system. The information is delivered inside
  EXTRA_CHOSEN_COMPONENT extra.
 */
public class ApplicationSelectorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws NullPointerException when the broadcast carries no extras.
        Set<String> keys = Objects.requireNonNull(intent.getExtras()).keySet();
        for (String key : keys) {
            try {
                ComponentName componentName = (ComponentName) intent.getExtras().get(key);
                PackageManager manager = context.getPackageManager();
                assert componentName != null;
                ApplicationInfo ai = manager.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA);
                String name = (String) manager.getApplicationLabel(ai);
                Log.i("Selected Application", name);
                Settings2.imageShared = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
