package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenrania.tjapp.model.me.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;

public class AppUpdaterTest extends AppTest {

    /** The dialog a check without the user's asking (flag false, as at start) shows for the server's version. */
    private Dialog dialogFor(SettingsActivity context, String onlineVersion) throws Exception {
        ShadowDialog.reset();
        backend.setAndroidVersion(onlineVersion);
        AppUpdater.checkUpdateWithFlag(context, false);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** The app is 1.0.0: a newer major or minor version forces the update; a newer patch only asks when asked for. */
    @Test
    public void forcedUpdateRule() throws Exception {
        SettingsActivity context = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(dialogFor(context, "1.0.0"));
        assertNull(dialogFor(context, "1.0.9"));
        for (String version : new String[]{"1.1.0", "2.0.0"}) {
            AlertDialog forced = (AlertDialog) dialogFor(context, version);
            assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        }
    }
}
