/*
 * Checks that ApplicationSelectorReceiver sets Settings2.imageShared only when the chosen share
 * target's package is installed. One fake package is installed in Robolectric's package manager.
 * The receiver is then handed a chosen component for that package and for one that is not
 * installed. The static flag is reset before each delivery, so each assertion sees only that
 * call's effect.
 */
package in.garritra.Helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.garritra.Garritra;
import in.garritra.utils.Settings2;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSelectorReceiverTest {

    /** The share chooser reports the app the user picked; that arms the rate prompt. */
    @Test
    public void chosenShareTargetArmsTheRatePrompt() {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms the app singleton is this test's Robolectric application, the one whose package
        // manager is set up below.
        assertSame(app, Garritra.getInstance());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        // Only this package resolves, so a chosen component in com.example.chat names a known app
        // and one in com.example.unknown does not.
        shadowOf(app.getPackageManager()).installPackage(info);
        Settings2.imageShared = false;

        Intent intent = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.chat", "com.example.chat.Share"));
        new ApplicationSelectorReceiver().onReceive(app, intent);
        assertTrue(Settings2.imageShared);

        Settings2.imageShared = false;
        intent = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.unknown", "com.example.unknown.Share"));
        new ApplicationSelectorReceiver().onReceive(app, intent);
        assertFalse(Settings2.imageShared);
    }
}
