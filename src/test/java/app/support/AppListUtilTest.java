package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import testing.AppTest;

public class AppListUtilTest extends AppTest {

    @Test
    public void homeUploadsInstalledCatalogueGamesOnce() throws Exception {
        // One installed package from the catalogue, hence isInstallNum 1 in the upload checked
        // below.
        PackageInfo farm = new PackageInfo();
        farm.packageName = "com.standin.game.farm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(farm);
        HomeActivity home = startHome();
        SharedPreferences prefs = home.getSharedPreferences("tjapp", 0);
        // At the first start the grid built right after login races the catalogue's reply, so its
        // count may be 0; either way an accepted upload sets the flag.
        assertTrue(backend.reports("appData/checkAppData").size() >= 1);
        assertTrue(prefs.getBoolean("usePhoneDataCheck", false));

        // Without the flag, the next grid build (catalogue loaded) uploads, and only once.
        prefs.edit().remove("usePhoneDataCheck").commit();
        int before = backend.reports("appData/checkAppData").size();
        // Two grid rebuilds: the first uploads and sets the flag, and the flag stops the second.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.action_type).performClick();
            home.findViewById(R.id.action_home).performClick();
            settle();
        }
        List<Map<String, String>> uploads = backend.reports("appData/checkAppData");
        assertEquals(before + 1, uploads.size());
        Map<String, String> upload = uploads.get(before);
        assertEquals(prefs.getInt("userId", 0) + " " + prefs.getString("loginoaid", "") + " 1",
                upload.get("userId") + " " + upload.get("oaid") + " " + upload.get("isInstallNum"));
        assertEquals("robolectric:robolectric", upload.get("phoneData"));
    }
}
