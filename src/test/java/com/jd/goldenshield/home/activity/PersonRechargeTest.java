package com.jd.goldenshield.home.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.goldenshield.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import backend.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharging the management account through a bank's page, and what the centre shows after. */
@Config(shadows = {PersonRechargeTest.ResultAtFinish.class, PersonRechargeTest.PostingWebView.class})
public class PersonRechargeTest extends ManagerTestBase {
    /** Keeps the result an activity had when it first finished: the one the system hands back. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        int result = Activity.RESULT_CANCELED;

        @Implementation
        protected void finish() {
            if (!isFinishing()) {
                result = getResultCode();
            }
            super.finish();
        }
    }

    /** Keeps the form a page posts (the bank's pages load nothing here). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String url, data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = new String(data, StandardCharsets.UTF_8);
        }
    }

    private ManagerCenterActivity centre;
    private ShadowActivity.IntentForResult started;
    private PersonRechargeActivity recharge;

    private void openRecharge() throws Exception {
        centre = openCentre();
        centre.findViewById(R.id.charge).performClick();
        started = shadowOf(centre).getNextStartedActivityForResult();
        recharge = Robolectric.buildActivity(PersonRechargeActivity.class, started.intent).setup().get();
        waitFor(() -> text(recharge, R.id.amount).equals("2000.00"));
    }

    private void chooseBank(int position) {
        recharge.findViewById(R.id.choose_bank).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick.intent).setup().get();
        ((ListView) banks.findViewById(R.id.lv)).performItemClick(null, position, position);
        shadowOf(recharge).receiveResult(pick.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
    }

    /** Types the amount, charges, and returns the bank page that opens. */
    private WebViewChargeActivity charge(String amount) throws Exception {
        ((EditText) recharge.findViewById(R.id.et_amount)).setText(amount);
        recharge.findViewById(R.id.charge).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(WebViewChargeActivity.class);
    }

    /** The centre gets the result the recharge screen finished with. */
    private void backToCentre(Activity screen) {
        shadowOf(centre).receiveResult(started.intent, ((ResultAtFinish) Shadow.extract(screen)).result, null);
    }

    @Test
    public void rechargeIsPostedToTheBankAndOncePaidShowsInTheCentre() throws Exception {
        openRecharge();
        chooseBank(0);
        assertEquals("中国银行", text(recharge, R.id.bank));
        WebViewChargeActivity bank = charge("100");
        String orderNo = bank.getIntent().getStringExtra("orderNo");
        PostingWebView page = Shadow.extract(bank.findViewById(R.id.web));
        assertEquals("http://bankapi.service.example:8088/BankAPI/boc/ReqB2CMobileRecvOrder", page.url);
        assertTrue(page.data, page.data.matches("orderNo=" + orderNo + "&orderAmount=100\\.00&orderTime=\\d{14}"
                + "&orderNote=android-网银-中国银行-1001&orderUrl=http://bankapi.example:8088/BankAPI/boc/ReceiveB2CNoticePage"));
        // Nothing loads from the bank here: the recharge stays unpaid until the bank's notice.
        bank.findViewById(R.id.btn_menu).performClick();
        assertEquals("2000.00", backend.store.accounts.get("gl1001").getString("money"));
        backend.area(Manager.class).markPaid(orderNo);
        recharge.onBackPressed();
        backToCentre(recharge);
        waitFor(() -> text(centre, R.id.money).equals("2100.00元"));
    }

    @Test
    public void rechargeChecksRefusalsOtherBankAndTitleBack() throws Exception {
        openRecharge();
        recharge.findViewById(R.id.charge).performClick();
        assertEquals("请选择充值银行", toast());
        chooseBank(1);
        recharge.findViewById(R.id.charge).performClick();
        assertEquals("请输入充值金额", toast());
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("0");
        recharge.findViewById(R.id.charge).performClick();
        waitFor(() -> "请输入正确的充值金额".equals(toast()));
        PostingWebView page = Shadow.extract(charge("50").findViewById(R.id.web));
        assertEquals("http://bankapi.service.example:8088/AbcPay/jsp/MerchantPayment.jsp", page.url);
        assertTrue(page.data, page.data.matches("OrderNo=\\d+&PaymentRequestAmount=50\\.00&OrderDesc=android-网银-中国农业银行-1001"
                + "&OrderURL=&PaymentLinkType=2&PaymentType=A&MerchantRemarks=&ResultNotifyURL=.*/AbcPay/jsp/MerchantResult\\.jsp"));
        // Logged in elsewhere: the order is refused with the token dialog.
        backend.store.users.get("1001").put("token", "elsewhere");
        recharge.findViewById(R.id.charge).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("登录已失效，请重新登录"));
        clickInDialog("重新登录");
        // The title bar's back also makes the centre reload.
        PersonRechargeActivity again = Robolectric.buildActivity(PersonRechargeActivity.class, started.intent).setup().get();
        again.findViewById(R.id.btn_menu).performClick();
        assertEquals(1, ((ResultAtFinish) Shadow.extract(again)).result);
    }
}
