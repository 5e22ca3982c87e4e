/*
 * Checks a host's own 1v1 service page against the local server, logged in as host 10002.
 * service() logs in, opens the 1v1 page of the party tab, moves its pager to the second page and
 * waits until the HostServiceFragment has a view and its price config. The tests then change the
 * price through HostPriceDialog, turn orders on through the switch tip dialog, and check that
 * orders are refused without a price or while in a room, with the switch left off. Server-side
 * host fields are set before service() is called, so the page loads them as set.
 */
package com.melnotia.maimai.module.tablive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.dallevex.keke.server.State;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.main.HomeTestBase;
import com.melnotia.maimai.ui.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A host's own 1v1 service: the price picked from the allowed ones, the order switch and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class HostServiceTest extends HomeTestBase {

    private HostServiceFragment service() throws Exception {
        logIn(10002);
        Chat1v1Fragment oneToOne = partyPage(home(), 1);
        // The 1v1 page holds three child pages, and index 1 is the service page.
        assertEquals(3, oneToOne.pagesAdapter.getCount());
        oneToOne.getView().<androidx.viewpager.widget.ViewPager>findViewById(R.id.live_pages_viewpager).setCurrentItem(1);
        HostServiceFragment service = (HostServiceFragment) oneToOne.pagesAdapter.getItem(1);
        // The page counts as ready only once both its view and the price config exist, since the
        // price tests pick from the allowed prices.
        await(5000, () -> service.getView() != null && service.getHostPriceConfigData() != null);
        return service;
    }

    private static String price(HostServiceFragment service) {
        return ((TextView) service.getView().findViewById(R.id.price_min)).getText().toString();
    }

    @Test
    public void thePriceIsPickedFromTheAllowedOnes() throws Exception {
        HostServiceFragment service = service();
        assertEquals("20 / min", price(service));

        service.getView().findViewById(R.id.price_container).performClick();
        await(2000, () -> service.getChildFragmentManager().findFragmentByTag("HostPriceDialog") != null);
        HostPriceDialog dialog = (HostPriceDialog) service.getChildFragmentManager().findFragmentByTag("HostPriceDialog");
        await(2000, () -> dialog.getView() != null);
        LinearLayout prices = dialog.getView().findViewById(R.id.host_price_list);
        // The dialog lists four allowed prices; picking the third (index 2) sets 50, which must
        // reach both the label and the server's host record.
        assertEquals(4, prices.getChildCount());
        prices.getChildAt(2).performClick();

        await(5000, () -> "50 / min".equals(price(service)));
        assertEquals(50, server.state.hosts.get(10002L).price);
    }

    @Test
    public void turningOrdersOnAsksOnceWhetherToShowTheTipAgain() throws Exception {
        State.Host host = server.state.hosts.get(10002L);
        // The switch has to start off so that turning it on goes through the tip dialog.
        host.orderSwitch = false;
        HostServiceFragment service = service();
        SwitchButton orders = service.getView().findViewById(R.id.setting_switch);
        assertFalse(orders.isChecked());

        orders.setChecked(true);
        await(2000, () -> service.getHostSwithDialog() != null && service.getHostSwithDialog().getView() != null);
        // This option is chosen before OK; the test then expects AppState.showHostSwitchTip to
        // read false.
        service.getHostSwithDialog().getView().findViewById(R.id.select_pk_only_room).performClick();
        service.getHostSwithDialog().getView().findViewById(R.id.host_switch_ok).performClick();
        await(5000, () -> host.orderSwitch);
        assertFalse(AppState.showHostSwitchTip.get());
    }

    @Test
    public void ordersAreRefusedWithoutAPriceOrInARoom() throws Exception {
        State.Host host = server.state.hosts.get(10002L);
        host.orderSwitch = false;
        host.price = 0;
        // With the tip off, the test expects turning the switch on to lead to the refusal dialog.
        AppState.showHostSwitchTip.set(false);
        HostServiceFragment service = service();
        SwitchButton orders = service.getView().findViewById(R.id.setting_switch);

        orders.setChecked(true);
        // A price of 0 gives the 12009 refusal.
        assertRefused(service, orders, "Orders can't be switched (12009)", "set your price first");

        host.price = 20;
        // With a price set, membership in room 20001 gives the second refusal, 12010.
        server.state.room(20001).members().add(10002L);
        orders.setChecked(true);
        assertRefused(service, orders, "Orders can't be switched (12010)", "leave the room to take orders");
        // Neither refusal turned orders on at the server.
        assertFalse(host.orderSwitch);
    }

    private void assertRefused(HostServiceFragment service, SwitchButton orders, String title, String message) throws Exception {
        // Matching the title, not just the dialog's presence, keeps the second call from passing
        // on the first refusal's dialog.
        await(5000, () -> service.getHostTipsDialog() != null && service.getHostTipsDialog().getView() != null
                && title.equals(((TextView) service.getHostTipsDialog().getView().findViewById(R.id.host_tips_title)).getText().toString()));
        assertEquals(message, ((TextView) service.getHostTipsDialog().getView().findViewById(R.id.host_tips_message)).getText().toString());
        // A refused switch is set back to unchecked.
        assertFalse(orders.isChecked());
        // Tapping OK closes this refusal before the next attempt.
        service.getHostTipsDialog().getView().findViewById(R.id.host_tips_ok).performClick();
    }
}
