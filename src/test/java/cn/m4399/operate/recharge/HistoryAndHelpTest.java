/*
 * Checks the help page and the order history reached from the recharge page's nav bar. Tapping the
 * bar's second child once opens help, and tapping it again opens the history. With no saved order
 * the empty-record view shows. After an order is saved to OrderCache, a fresh recharge page lists
 * it with its number and state text.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.m4399.operate.OrderCache;
import cn.m4399.operate.RechargeTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.pay.HistoryOrder;
import cn.m4399.operate.pay.PayState;

public class HistoryAndHelpTest extends RechargeTestBase {

    /**
     * Clicks the nav bar's child at index 1 and idles so the page switch is applied before the
     * caller looks.
     */
    private static void tapNavRight(RechargeActivity page) throws Exception {
        ViewGroup nav = page.findViewById(ResourceHelper.getViewId("nav"));
        nav.getChildAt(1).performClick();
        idle();
    }

    @Test
    public void helpLeadsToTheOrderHistoryOfTheSavedOrders() throws Exception {
        RechargeActivity page = recharge(30);
        tapNavRight(page);
        View help = page.getWindow().getDecorView();
        assertEquals("Hotline 111 or 222", MainPayPageTest.text(help, "client_phone"));
        // The help page's list is expected to have six entries.
        assertEquals(6, ((ListView) help.findViewById(ResourceHelper.getViewId("lv"))).getAdapter().getCount());
        tapNavRight(page);
        assertEquals(View.VISIBLE, page.findViewById(ResourceHelper.getViewId("tv_no_record")).getVisibility());

        // The order is saved with PROCESSING state, and a new recharge page is opened so its
        // history list is built after the save.
        OrderCache.getInstance().saveOrder(new HistoryOrder("1001", "Ann", "Demo", "g1", "", "126",
                "m-1", "30", "300 gems", "P9", PayState.PROCESSING.getCode()));
        page = recharge(30);
        tapNavRight(page);
        tapNavRight(page);
        final ListView list = page.findViewById(ResourceHelper.getViewId("lv_order_list"));
        waitFor(() -> list.getAdapter() != null);
        // Builds row 0 straight from the adapter; its first child holds the order number and its
        // third the state text.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("P9", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Processing", ((TextView) row.getChildAt(2)).getText().toString());
    }
}
