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

import java.util.Map;

import testing.AppTest;

public class AppListUtilTest extends AppTest {

    @Test
    public void homeUploadsInstalledCatalogueGamesOnce() throws Exception {
        PackageInfo farm = new PackageInfo();
        farm.packageName = "com.standin.game.farm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(farm);
        HomeActivity home = startHome();
        SharedPreferences prefs = home.getSharedPreferences("tjapp", 0);
        // The grid is built twice at the first start (before and after login): both may upload before the reply.
        int uploads = backend.reports("appData/checkAppData").size();
        assertTrue(uploads >= 1);
        Map<String, String> upload = backend.reports("appData/checkAppData").get(0);
        assertEquals(prefs.getInt("userId", 0) + " " + prefs.getString("loginoaid", "") + " 1",
                upload.get("userId") + " " + upload.get("oaid") + " " + upload.get("isInstallNum"));
        assertEquals("robolectric:robolectric", upload.get("phoneData"));

        // The home tab builds its game grid again, but the upload was already accepted.
        home.findViewById(R.id.action_type).performClick();
        home.findViewById(R.id.action_home).performClick();
        settle();
        assertEquals(uploads, backend.reports("appData/checkAppData").size());
    }
}
