/*
 * Checks the main-screen icon ad fed from the "main_icon_ad" online param: which entry shows, what
 * a click opens and records, and which entry replaces a clicked one. It also checks how
 * AdComparator treats equal weights. Online params are set as system properties after
 * AppDriver.reset clears them. An installed package is registered with the shadow package manager
 * before the activity starts.
 */
package billing;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.bean.AdItem;
import tic.tac.toe.utils.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tic.tac.toe.AppDriver.start;
import static tic.tac.toe.AppDriver.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class AdIconLoaderTest {

    @Before
    public void reset() {
        tic.tac.toe.AppDriver.reset();
    }

    /**
     * Builds one ad entry as JSON, with the package name under "a", the file URI of a drawable in
     * the source tree under "b" and the weight as a number under "c".
     */
    private static String ad(String packageName, int weight) {
        String image = new File("src/main/res/drawable/ic_3.png").toURI().toString();
        return "{\"a\":\"" + packageName + "\",\"b\":\"" + image + "\",\"c\":" + weight + "}";
    }

    /**
     * Returns the data URI of the activity the click starts; getNextStartedActivity consumes that
     * intent, so each call reads the next one.
     */
    private static Uri clickIcon(MainActivity activity, ImageView icon) {
        icon.performClick();
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void iconShowsTheHeaviestAdNotInstalledAndOpensItsMarketPage() throws Exception {
        System.setProperty("switch_master_ad", "1");
        System.setProperty("switch_main_icon_ad", "1");
        // The weights are 9, 5, 1 and 7. The 9 is installed and the 7 has an empty package, so
        // neither is expected to show, and the 5 wins.
        System.setProperty("main_icon_ad", "[" + ad("com.example.installed", 9) + "," + ad("com.example.game", 5)
                + "," + ad("com.example.other", 1) + "," + ad("", 7) + "]");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        final MainActivity activity = start();
        final ImageView icon = (ImageView) activity.findViewById(R.id.icon_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getVisibility() == View.VISIBLE;
            }
        });
        // Kept so the swap below can be detected by identity, since the view stays visible
        // throughout.
        final Drawable first = icon.getDrawable();
        assertEquals(Uri.parse("market://details?id=com.example.game"), clickIcon(activity, icon));
        // The clicked package is expected to be appended, after a comma, to a stored list that
        // starts empty.
        assertEquals(",com.example.game", PrefsUtil.getString(activity, "clickedApp", null));

        // a clicked ad weighs nothing, so the next one takes its place
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != first;
            }
        });
        assertEquals(Uri.parse("market://details?id=com.example.other"), clickIcon(activity, icon));
    }

    @Test
    public void adsOfEqualWeightCompareAsEqual() {
        AdItem ad = new AdItem();
        AdItem other = new AdItem();
        AdComparator comparator = new AdComparator();
        assertEquals(0, comparator.compare(ad, ad));
        // Two AdItems with nothing set, and an item compared with itself, both compare as 0.
        assertEquals(0, comparator.compare(ad, other));
    }
}
