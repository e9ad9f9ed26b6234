/*
 * Tests recharging the management account: choosing a bank, building the bank's form, and seeing
 * the new balance in the centre after the backend marks the order paid. The Recharge subclass
 * keeps the result code from its first finish, so the test can hand it to the centre as the system
 * would. openRecharge must run first, since chooseBank and charge use the centre, the started
 * intent and the recharge screen that it stores in fields. The last test builds the bank page
 * alone and checks how its WebView handles keys.
 */
package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import backend.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharging the management account through a bank's page, and what the centre shows after. */
public class PersonRechargeTest extends ManagerTestBase {
    /**
     * The recharge screen, keeping the result it had when it first finished (the one the system hands
     * back). Robolectric's onBackPressed finishes without finish(): only the title bar's back shows.
     */
    public static class Recharge extends PersonRechargeActivity {
        /**
         * Stays canceled if the screen never finishes, which is also what the system would hand
         * back in that case.
         */
        int result = Activity.RESULT_CANCELED;

        @Override
        public void finish() {
            // Only the first finish records a result, since a later finish would read a result set
            // after the one the system already handed back.
            if (!isFinishing()) {
                result = shadowOf(this).getResultCode();
            }
            super.finish();
        }
    }

    private ManagerCenterActivity centre;
    private ShadowActivity.IntentForResult started;
    private Recharge recharge;

    private void openRecharge() throws Exception {
        centre = openCentre();
        centre.findViewById(R.id.charge).performClick();
        // The started intent is needed later to hand the recharge result back to the centre.
        started = shadowOf(centre).getNextStartedActivityForResult();
        recharge = Robolectric.buildActivity(Recharge.class, started.intent).setup().get();
        waitFor(() -> text(recharge, R.id.amount).equals("2000.00"));
    }

    private void chooseBank(int position) {
        recharge.findViewById(R.id.choose_bank).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
        // The bank list is built from the intent the recharge screen started, and clicking a row
        // sets its result for handBack.
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick.intent).setup().get();
        ((ListView) banks.findViewById(R.id.lv)).performItemClick(null, position, position);
        handBack(recharge, pick, banks);
    }

    /** Charges; returns the bank page, which posts its "url" extra (Robolectric's WebView keeps no post). */
    private WebViewChargeActivity charge(String amount) throws Exception {
        ((EditText) recharge.findViewById(R.id.et_amount)).setText(amount);
        // Clearing the queue lets the wait below see only the bank page that this charge starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        recharge.findViewById(R.id.charge).performClick();
        // The order is made on the server first, so the bank page starts only after that reply.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(WebViewChargeActivity.class);
    }

    @Test
    public void rechargeGoesToTheBankAndOncePaidShowsInTheCentre() throws Exception {
        openRecharge();
        chooseBank(0);
        assertEquals("中国银行", text(recharge, R.id.bank));
        WebViewChargeActivity bank = charge("100");
        String orderNo = bank.getIntent().getStringExtra("orderNo");
        assertEquals("中国银行", text(bank, R.id.title));
        String form = bank.getIntent().getStringExtra("url");
        // The typed "100" is sent as "100.00", and the order time is fourteen digits; the order
        // number must match the extra the page was given.
        assertTrue(form, form.matches("orderNo=" + orderNo + "&orderAmount=100\\.00&orderTime=\\d{14}"
                + "&orderNote=android-网银-中国银行-1001&orderUrl=http://bankapi.example:8088/BankAPI/boc/ReceiveB2CNoticePage"));
        // Nothing loads from the bank here: the recharge stays unpaid until the bank's notice.
        bank.findViewById(R.id.btn_menu).performClick();
        // Leaving the bank page does not change the balance, which stays at 2000.00 until the
        // order is marked paid.
        assertEquals("2000.00", backend.store.accounts.get("gl1001").getString("money"));
        backend.area(Manager.class).markPaid(orderNo);
        // The title bar's back finishes the recharge screen through finish, so Recharge records
        // its result.
        recharge.findViewById(R.id.btn_menu).performClick();
        shadowOf(centre).receiveResult(started.intent, recharge.result, null);
        // The paid order of 100 brings the balance from 2000.00 to 2100.00 once the centre reloads
        // after the result.
        waitFor(() -> text(centre, R.id.money).equals("2100.00元"));
    }

    @Test
    public void rechargeChecksRefusalsAndTheOtherBank() throws Exception {
        openRecharge();
        // The refusals come in order: no bank, then no amount, then an amount of zero, which is
        // refused only after a reply.
        recharge.findViewById(R.id.charge).performClick();
        assertEquals("请选择充值银行", toast());
        chooseBank(1);
        recharge.findViewById(R.id.charge).performClick();
        assertEquals("请输入充值金额", toast());
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("0");
        recharge.findViewById(R.id.charge).performClick();
        waitFor(() -> "请输入正确的充值金额".equals(toast()));
        String form = charge("50").getIntent().getStringExtra("url");
        // The second bank's form uses its own field names, and the amount is still sent with two
        // decimals.
        assertTrue(form, form.matches("OrderNo=\\d+&PaymentRequestAmount=50\\.00&OrderDesc=android-网银-中国农业银行-1001&.*"));
        // Logged in elsewhere: the order is refused with the token dialog.
        backend.store.users.get("1001").put("token", "elsewhere");
        recharge.findViewById(R.id.charge).performClick();
        // A changed server token makes the order request fail, and reLogin handles the token
        // dialog that follows.
        reLogin();
    }

    @Test
    public void theBankPagesBackKeyGoesBackWhileThePageHasHistoryAndNoOtherKeyDoes() throws Exception {
        WebViewChargeActivity bank = Robolectric.buildActivity(WebViewChargeActivity.class, new Intent()
                .putExtra("url", "orderNo=1").putExtra("bank", "中国银行").putExtra("orderNo", "1")).setup().get();
        ShadowWebView web = shadowOf((WebView) bank.findViewById(R.id.web));
        // Telling the shadow that the page has history means the back key should go back in the
        // page rather than close the screen.
        web.setCanGoBack(true);
        press(bank, KeyEvent.KEYCODE_VOLUME_UP);
        // A key other than back neither goes back in the page nor closes the screen.
        assertEquals(0, web.getGoBackInvocations());
        press(bank, KeyEvent.KEYCODE_BACK);
        assertEquals(1, web.getGoBackInvocations());
        // Going back in the page keeps the bank screen open.
        assertFalse(bank.isFinishing());
    }

    private static void press(Activity activity, int key) {
        // Both the down and the up event are sent, so handlers that act on either one see the key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
