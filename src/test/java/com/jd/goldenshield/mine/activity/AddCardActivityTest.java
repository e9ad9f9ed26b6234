/*
 * Tests binding a road card from the card list. open logs in, saves two vehicles locally, waits
 * for the existing card and taps add; bind types the plate and card number and presses next. The
 * main path picks a vehicle from the dialog, passes the server's card check, then sends and enters
 * the phone code and sees the list grow to two cards. The other tests cover local checks, a plate
 * that does not match the card, a wrong code, a card bound by someone else in the meantime, and an
 * unexpected answer to the card check.
 */
package com.jd.goldenshield.mine.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Binding a road card: vehicle from the local list, the card checked against the plate, the phone code. */
public class AddCardActivityTest extends AppTestBase {
    /**
     * The seeded backend holds this card unbound and matched to plate 鲁F67890; with 鲁F12345 the
     * server reports a mismatch.
     */
    private static final String FREE_CARD = "3706010000000002";

    /** Logs in with the user's two vehicles in the local table that "选择车辆" reads. */
    private ActivityController<MyCardActivity> open() throws Exception {
        login(PHONE, PASSWORD);
        saveVehicle("鲁F12345", "123456");
        saveVehicle("鲁F67890", "654321");
        ActivityController<MyCardActivity> cards = Robolectric.buildActivity(MyCardActivity.class).setup();
        ListView list = (ListView) cards.get().findViewById(R.id.lv_my_card);
        // The seeded user already has one card; waiting for it ensures the list has loaded before
        // add is tapped.
        waitFor(() -> list.getCount() == 1);
        cards.get().findViewById(R.id.btn_add_card).performClick();
        return cards;
    }

    private static void bind(AddCardActivity screen, String number, String card) {
        // null leaves the plate field as the vehicle dialog filled it.
        if (number != null) {
            ((EditText) screen.findViewById(R.id.et_auto_number)).setText(number);
        }
        ((EditText) screen.findViewById(R.id.et_add_card)).setText(card);
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void bindsACardOfAVehicleAfterThePhoneCode() throws Exception {
        ActivityController<MyCardActivity> cards = open();
        AddCardActivity add = next(AddCardActivity.class);
        // Row 1 is the second saved vehicle; the field then holds its plate without the first
        // character, so 鲁F67890 shows as F67890.
        assertEquals("选择车辆", tapDialogRow(1));
        assertEquals("F67890", text(add, R.id.et_auto_number));
        bind(add, null, FREE_CARD);
        waitFor(add::isFinishing);
        assertEquals("绑定成功", getTextOfLatestToast());

        BindCodeActivity verify = next(BindCodeActivity.class);
        assertEquals(PHONE, text(verify, R.id.tv_code_phone));
        verify.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> verify.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
        ((EditText) verify.findViewById(R.id.et_code)).setText(backend.area(Cards.class).codes.get("1001 " + FREE_CARD));
        // Clearing the toast makes the wait below see only the final bind's toast, not the same
        // text shown earlier after the card check.
        ShadowToast.reset();
        verify.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "绑定成功".equals(getTextOfLatestToast()));

        // Pausing and resuming the list screen makes it load the cards again, now two.
        cards.pause().resume();
        ListView list = (ListView) cards.get().findViewById(R.id.lv_my_card);
        waitFor(() -> list.getCount() == 2);
        // Robolectric does not create the list's rows by itself; populateItems does, so texts can
        // read them.
        shadowOf(list).populateItems();
        assertTrue(texts(list).contains(FREE_CARD));
    }

    @Test
    public void refusesMissingFieldsWrongPlatesOtherCardsAndWrongCodes() throws Exception {
        open();
        AddCardActivity add = next(AddCardActivity.class);
        bind(add, "", FREE_CARD);
        assertEquals("必填内容不能为空", getTextOfLatestToast());
        // Five characters after the letter fail the local plate format check.
        bind(add, "F6789", FREE_CARD);
        assertEquals("车牌号格式错误", getTextOfLatestToast());
        // A well-formed plate of the other vehicle passes locally, but the server's card check
        // refuses it and the screen stays open.
        bind(add, "F12345", FREE_CARD);
        waitFor(() -> "鲁通卡与车牌不匹配或路通卡不存在".equals(getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        bind(add, "F67890", FREE_CARD);
        waitFor(add::isFinishing);
        BindCodeActivity verify = next(BindCodeActivity.class);
        ((EditText) verify.findViewById(R.id.et_code)).setText("123456");
        verify.findViewById(R.id.btn_next).performClick();
        // Asserted without waiting: no code has been sent yet, so the screen refuses the guessed
        // code itself.
        assertEquals("验证码错误", getTextOfLatestToast());
        // Meanwhile another user has bound the card.
        backend.area(Cards.class).cards.get(FREE_CARD).put("uid", "1002");
        // Asking for a code now meets the server's check that the card belongs to user 1002.
        verify.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> "该卡已被绑定".equals(getTextOfLatestToast()));
        // No bind request reached the backend during the whole test.
        assertEquals(0, backend.calls("app_binding_card"));
    }

    @Test
    public void anotherAnswerOfTheCardCheckLetsTheUserTryAgain() throws Exception {
        open();
        AddCardActivity add = next(AddCardActivity.class);
        // The card check answers code 500 instead of success; the screen must drop its loading
        // dialog and make next clickable again.
        backend.method("app_chek_binding_card", request -> new JSONObject().put("code", 500).put("data", "服务器繁忙"));
        bind(add, "F67890", FREE_CARD);
        // Taken right after the tap, while the card check's loading dialog is still showing.
        Dialog loading = dialog();
        waitFor(() -> !loading.isShowing());
        assertTrue(add.findViewById(R.id.btn_next).isClickable());
        assertFalse(add.isFinishing());
    }
}
