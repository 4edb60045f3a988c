package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.ui.HomeFragment;
import app.ui.VirtualCardFirstBannerSheet;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** A virtual card issued from home's add tile. */
@RunWith(AppTestRunner.class)
public class VirtualCardIssueTest {

    /** Home offers the region's card profiles on its add tile; the free profile is issued: the server makes the card,
     *  the phone keeps its keys under the card's id and lists it on the card pager, and the issue screen opens. */
    @Test
    public void cardIssuedFromHomeTile() throws Exception {
        VirtualCardTest.onlineHcePhone();
        devices.StandInKeyStore.install();
        NewMainActivity a = SignupTest.signUp("issue@example.org");
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        assertEquals(Collections.singletonList("new"), home.virtualCardAdapter.itemList);

        issueFromHome(a);

        List<String> numbers = AppLauncher.server.store().accountByEmail("issue@example.org").cards;
        assertEquals(1, numbers.size());
        backend.Store.Card card = AppLauncher.server.store().card(numbers.get(0));
        assertEquals(1, (int) card.profile);
        List<String> vids = home.getVirtualCardViewModel().getCityExport().getVirtualCipurseCardWorker().getUserCardsList();
        assertEquals(Collections.singletonList(card.vid), vids);
        assertTrue(home.virtualCardAdapter.itemList.contains(card.vid));
        assertNotNull("issue screen", a.getSupportFragmentManager().findFragmentByTag("virtual_card_issue_fragment"));
    }

    /** Home's add tile, then the first-issue sheet's button: the free profile's card is issued. */
    static HomeFragment issueFromHome(NewMainActivity a) {
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        RecyclerView pages = (RecyclerView) ((ViewPager2) a.findViewById(R.id.cardScroller)).getChildAt(0);
        pages.getChildAt(0).findViewById(R.id.refresh_card).performClick();
        SignupTest.idle();
        VirtualCardFirstBannerSheet sheet = (VirtualCardFirstBannerSheet) home.getChildFragmentManager().findFragmentByTag(VirtualCardFirstBannerSheet.TAG);
        sheet.button.performClick();
        SignupTest.idle();
        return home;
    }
}
