/*
 * Drives the remove-ads purchase through MainActivity, with a BillingServiceStandIn bound where
 * the app binds the billing service and the master ad switch on. Each test starts the activity and
 * may wait until BillingHelper logs the end of its inventory query. It then opens the no_ad dialog
 * and checks what buying does. With no bound service it reports the store missing; with nothing
 * owned the dialog closes and ads stay on; with "removead" owned, ads go off and buying reports
 * the item already owned.
 */
package billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import tic.tac.toe.AppConfig;
import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.utils.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tic.tac.toe.AppDriver.click;
import static tic.tac.toe.AppDriver.clickInDialog;
import static tic.tac.toe.AppDriver.dialog;
import static tic.tac.toe.AppDriver.logged;
import static tic.tac.toe.AppDriver.start;
import static tic.tac.toe.AppDriver.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * JUnit makes a new test instance for each test method, so items marked owned never carry over
     * into the next test.
     */
    private final BillingServiceStandIn play = new BillingServiceStandIn();

    @Before
    public void reset() {
        // reset clears the master switch property along with the other params, so it must run
        // before the property is set again.
        tic.tac.toe.AppDriver.reset();
        // ads on, so that only billing turns them off
        System.setProperty("switch_master_ad", "1");
    }

    /**
     * Puts the stand-in where the app binds Play's billing service.
     */
    private void bindPlay() {
        Application app = RuntimeEnvironment.getApplication();
        String action = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Maps the package-scoped bind intent to the component and the play object, so a
        // bindService for that intent connects to play.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage("com.android.vending"), name, play);
        // The package manager also gets the service and an intent filter for the bind action, so
        // resolving the intent finds the same component.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(action));
    }

    private MainActivity startAndQuery() throws Exception {
        MainActivity activity = start();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the log rather than returning straight after start, since the query
                // finishes off the main looper.
                return logged("BillingHelper", "onQueryInventoryFinished");
            }
        });
        return activity;
    }

    private static String buy(MainActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.no_ad);
        clickInDialog(R.id.buy);
        // After a buy that is answered with a message, the buy button is hidden and the message is
        // read from the same dialog.
        assertEquals(View.GONE, dialog().findViewById(R.id.buy).getVisibility());
        return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void withoutPlayBuyingSaysPlayIsMissing() {
        MainActivity activity = start();
        click(activity.getWindow().getDecorView(), R.id.no_ad);
        // Closing first checks that close dismisses the dialog; buy then reopens it through the
        // no_ad button.
        clickInDialog(R.id.close);
        assertFalse(dialog().isShowing());
        assertEquals(activity.getString(R.string.play_store_not_installed), buy(activity));
    }

    @Test
    public void anUnpaidAnswerLeavesAdsOn() throws Exception {
        bindPlay();
        MainActivity activity = startAndQuery();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertFalse(AppConfig.noAd);
        assertFalse(PrefsUtil.getPrefs(activity).getBoolean("noAD", false));
        click(activity.getWindow().getDecorView(), R.id.no_ad);
        clickInDialog(R.id.buy);
        // With nothing owned, the dialog is dismissed instead of showing a message.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void anOwnedItemRemovesAdsAndCannotBeBoughtAgain() throws Exception {
        bindPlay();
        play.markOwned("removead");
        MainActivity activity = startAndQuery();
        // Owning the item hides the no_ad button, stores noAD and makes the ad SDK log that it hid
        // the banner.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertTrue(PrefsUtil.getPrefs(activity).getBoolean("noAD", false));
        assertTrue(logged("SDKAgent", "hideBanner"));
        assertEquals(activity.getString(R.string.already_owned), buy(activity));
    }
}
