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
     *  the phone keeps its keys under the card's id and lists it on the card pager, and the issue screen opens; the
     *  card's keys and data come from the server, the virtual cards screen lists it, its sheet renames it and, deleted
     *  from the phone, it is restored from the server (a new id, the restore paid) with its number and data. */
    @Test
    public void cardIssuedListedRenamedRestored() throws Exception {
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
        ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker worker = home.getVirtualCardViewModel().getCityExport().getVirtualCipurseCardWorker();
        List<String> vids = worker.getUserCardsList();
        assertEquals(Collections.singletonList(card.vid), vids);
        assertTrue(home.virtualCardAdapter.itemList.contains(card.vid));
        assertNotNull("issue screen", a.getSupportFragmentManager().findFragmentByTag("virtual_card_issue_fragment"));

        // The card's keys and data come from the server's status answers.
        for (int i = 0; i < 50 && !worker.cardFullDataPresent(card.vid); i++) SignupTest.idle();
        assertTrue("card data stored", worker.cardFullDataPresent(card.vid));
        assertEquals(card.number, worker.getCardNumber(card.vid));

        a.navigation.setSelectedItemId(R.id.main_nav_more);
        SignupTest.idle();
        a.findViewById(R.id.virtual_button).performClick();
        SignupTest.idle();
        RecyclerView list = a.findViewById(R.id.cards_recycler);
        app.cardlist.VirtualCardListAdapter adapter = (app.cardlist.VirtualCardListAdapter) list.getAdapter();
        assertEquals(Collections.singletonList(card.vid), adapter.getCardKeys());

        // Rename: the card's row opens its sheet.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        SignupTest.idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) sheet.findViewById(R.id.cardNameEditText)).setText("Metro");
        sheet.findViewById(R.id.saveButton).performClick();
        SignupTest.idle();
        assertEquals("Metro", worker.getCardVisualInfo(card.vid).getName());

        // Delete it from the phone; the server's card is then offered and restored.
        String oldVid = card.vid;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        SignupTest.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        SignupTest.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        SignupTest.idle();
        assertTrue(worker.getUserCardsList().isEmpty());
        assertEquals(card.number, adapter.getNewCards().get(0).getNumber());
        // The restore sheet's OK (and the card screen opened with a number) restores through the view model.
        home.getVirtualCardViewModel().refreshCardByNumber(card.number);
        for (int i = 0; i < 50 && !worker.getUserCardsList().contains(card.vid); i++) SignupTest.idle();
        assertTrue("the server's restore gave the card a new id", !oldVid.equals(card.vid));
        assertEquals("Card restore", AppLauncher.server.store().operations.get(Integer.valueOf(card.vid)).description);
        AppLauncher.server.markPaid(Integer.valueOf(card.vid)); // the restore's commission, paid on its page
        androidx.work.OneTimeWorkRequest check = new androidx.work.OneTimeWorkRequest.Builder(ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager.class)
            .setInputData(new androidx.work.Data.Builder().putStringArray("cards", new String[] {card.vid}).build()).build();
        androidx.work.WorkManager.getInstance(a).enqueue(check);
        VirtualCardTest.await(androidx.work.WorkManager.getInstance(a), check);
        assertTrue("restored card data", worker.cardFullDataPresent(card.vid));
        assertEquals(card.number, worker.getCardNumber(card.vid));
    }

    /** Home's add tile, then the first-issue sheet's button: the free profile's card is issued. */
    static HomeFragment issueFromHome(NewMainActivity a) {
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        firstIssueSheet(a).button.performClick();
        SignupTest.idle();
        return home;
    }

    /** Home's add tile opens the first-issue sheet. */
    static VirtualCardFirstBannerSheet firstIssueSheet(NewMainActivity a) {
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        RecyclerView pages = (RecyclerView) ((ViewPager2) a.findViewById(R.id.cardScroller)).getChildAt(0);
        pages.getChildAt(0).findViewById(R.id.refresh_card).performClick();
        SignupTest.idle();
        return (VirtualCardFirstBannerSheet) home.getChildFragmentManager().findFragmentByTag(VirtualCardFirstBannerSheet.TAG);
    }
}
