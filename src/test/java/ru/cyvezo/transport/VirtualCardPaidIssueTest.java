package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import app.ui.HomeFragment;
import app.ui.VirtualCardFirstBannerSheet;
import backend.Store;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 12: a virtual card of a profile with a price, issued from home's add tile through its payment page. */
@RunWith(AppTestRunner.class)
public class VirtualCardPaidIssueTest {

    /** The paid profile's issue opens the operation's payment page; its finish link makes the issue screen poll the
     *  operation: unpaid, no card; paid, the next poll takes the card onto the phone and home's card pager lists it. */
    @Test
    public void paidIssueComesBackFromItsPaymentPage() throws Exception {
        VirtualCardTest.onlineHcePhone();
        devices.StandInKeyStore.install();
        NewMainActivity a = SignupTest.signUp("paid@example.org");
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        VirtualCardFirstBannerSheet sheet = VirtualCardIssueTest.firstIssueSheet(a);
        sheet.cardScroller.setCurrentItem(1, false);
        SignupTest.idle();
        assertEquals("Student", sheet.selectProfile.getName());
        sheet.button.performClick(); // the price and the region's pay method (SBP), then the issue
        SignupTest.idle();
        sheet.button.performClick();
        SignupTest.idle();

        Store.Operation op = AppLauncher.server.store().operations.values().iterator().next();
        assertEquals("issue", op.kind);
        assertEquals("unpaid", 0, op.status);
        WebView web = a.findViewById(R.id.webview);
        assertTrue(web.getUrl().endsWith("/pay/" + op.id));

        ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker worker = home.getVirtualCardViewModel().getCityExport().getVirtualCipurseCardWorker();
        Store.Card card = AppLauncher.server.store().card(op.number);
        android.view.View loader = a.findViewById(R.id.loader_header_view);
        assertEquals(android.view.View.GONE, loader.getVisibility());
        androidx.fragment.app.Fragment page = a.getSupportFragmentManager().findFragmentByTag("virtual_card_issue_fragment")
            .getChildFragmentManager().findFragmentByTag("pay_fragment");
        // The page's way back to the shop: the issue screen polls the operation (its loader, then the issue step again).
        TopUpTest.navigate(web, AppLauncher.server.baseUrl() + "finish.html?id=" + op.id);
        assertEquals("the issue screen polls", android.view.View.VISIBLE, loader.getVisibility());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        SignupTest.idle();
        assertTrue("the issue step ran again", page != a.getSupportFragmentManager().findFragmentByTag("virtual_card_issue_fragment")
            .getChildFragmentManager().findFragmentByTag("pay_fragment"));
        assertTrue("unpaid: the server's card is not active", card.status != 200);
        assertTrue("unpaid: no card data on the phone", !worker.cardDataPresent(card.vid));

        AppLauncher.server.markPaid(op.id);
        for (int i = 0; i < 10 && !worker.cardFullDataPresent(card.vid); i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            SignupTest.idle();
        }
        assertTrue("the paid card's keys and data are on the phone", worker.cardFullDataPresent(card.vid));
        assertTrue(worker.getUserCardsList().contains(card.vid));
        a.navigation.setSelectedItemId(R.id.main_nav_home);
        SignupTest.idle();
        home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        assertTrue(home.virtualCardAdapter.itemList.contains(card.vid));
    }
}
