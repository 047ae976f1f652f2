/*
 * Checks the app's entry point. The application object must be the app's own BTF class, and the
 * launcher intent for the package must resolve to the login screen. That screen must come up with
 * its email and password fields and its login button. No server is needed, since the screen is
 * only built and inspected.
 */
package eu.lanvolia.ict4g.btf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.lanvolia.ict4g.btf.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheLoginFormUnderTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BTF);
        // Limiting the launcher intent to this package keeps other apps' launchers out of the
        // resolution.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email).getVisibility());
        assertNotNull(activity.findViewById(R.id.password));
        assertNotNull(activity.findViewById(R.id.login));
    }
}
