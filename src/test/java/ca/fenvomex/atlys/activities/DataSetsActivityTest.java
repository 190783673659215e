/*
 * Tests the data sets hub over one screen-time session stored before launch. setUp writes the
 * session through RealmPhone and waits until it is stored. It then launches the hub and waits
 * until the "Screen Time" card is drawn in the digital activity section. The tests check the
 * card's updated text, opening its table, deleting it from the card menu, the hub's import menu
 * and the connections link.
 */
package ca.fenvomex.atlys.activities;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ca.fenvomex.atlys.R;
import ca.fenvomex.atlys.data.dao.BasicRealm;
import ca.fenvomex.atlys.data.dao.RealmPhone;
import ca.fenvomex.atlys.data.model.DomainPhoneActivity;
import ca.fenvomex.atlys.domain.model.Constants;
import ca.fenvomex.atlys.worker.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data sets hub over a screen-time row stored here. */
@RunWith(RobolectricTestRunner.class)
public class DataSetsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataSetsActivity activity;

    @Before
    public void setUp() throws Exception {
        Screens.loggedIn();
        DomainPhoneActivity session = new DomainPhoneActivity();
        // The session opens ten minutes ago and closes five minutes ago, with a duration of
        // 300_000 ms. The five-minute-old close matches the "Updated: 5 mins ago" text asserted
        // below.
        session.setOpen(new Date(System.currentTimeMillis() - 600_000));
        session.setClose(new Date(System.currentTimeMillis() - 300_000));
        session.setDuration(300_000);
        new RealmPhone(app).update(session);
        Host.await(() -> BasicRealm.getClassArrayList(DomainPhoneActivity.class).size() == 1);
        activity = Ui.launchDataSets();
        Host.await(() -> card("Screen Time") != null);
    }

    /**
     * Finds the card for a table by name in the digital activity section. The health check below
     * shows this lookup can return null when a table has no card.
     */
    private View card(String table) {
        return Ui.holder(activity.findViewById(R.id.flexDataSetDigitalActivity), table);
    }

    @Test
    public void tablesWithDataShowWhenTheyWereUpdated() {
        assertTrue(Ui.texts(card("Screen Time")).contains("Updated: 5 mins ago"));
        // There are no steps rows, so the health section must show no "Steps" card.
        assertEquals(null, Ui.holder(activity.findViewById(R.id.flexDataSetHealth), "Steps"));
    }

    @Test
    public void tappingACardOpensItsTable() {
        ((View) card("Screen Time").getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RawDataBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Screen Time", next.getStringExtra(Constants.CURRENT_SOURCE));
    }

    @Test
    public void cardMenuDeletesTheTable() throws Exception {
        // The card's menu is the ImageButton inside the holder's parent. Deleting needs both the
        // popup item and the confirmation, after which no rows remain.
        Ui.find((ViewGroup) card("Screen Time").getParent(), ImageButton.class).performClick();
        Ui.clickPopupItem("Delete Data");
        Ui.confirm();
        assertEquals(0, BasicRealm.getClassArrayList(DomainPhoneActivity.class).size());
    }

    @Test
    public void hubMenuOpensImportDatabase() {
        shadowOf(activity).clickMenuItem(R.id.navigation_breadcrumb);
        Ui.clickPopupItem("Import Database");
        assertEquals(ImportDatabaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sectionLinkOpensConnections() {
        activity.findViewById(R.id.txtDataSetConnections).performClick();
        assertEquals(ConnectionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
