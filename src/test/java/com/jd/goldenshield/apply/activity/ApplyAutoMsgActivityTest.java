/*
 * Walks a road-card application through its screens (vehicle, personal data, bank, debit card,
 * phone code, payment) against the Cards area of the backend, checking both the on-screen messages
 * and what the backend stored. Forms are filled through setText and BetterSpinner picks, and
 * pickPhoto feeds a gallery result through Robolectric's content resolver, so the activity decodes
 * a real PNG. Each step's request is answered asynchronously, so the test peeks for the started
 * activity before next(...) builds it. The one application record fetched after the vehicle step
 * is kept and read again later, so it also shows the fields that later steps add.
 */
package com.jd.goldenshield.apply.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.home.activity.LuTongCardActivity;
import com.jd.goldenshield.view.BetterSpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;
import backend.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Applying for a road card: vehicle and licence photos, personal data, bank card, phone code, first payment. */
public class ApplyAutoMsgActivityTest extends AppTestBase {

    /**
     * Sets the text directly, with no key events, so no focus or typing is needed first.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The second tap on a licence photo offers camera or gallery; this picks an image from the gallery,
     * whose row has the file path (null: a document provider's image, whose row has no _data column).
     */
    private static void pickPhoto(ApplyAutoMsgActivity screen, int id, int width, String path) {
        // The first tap shows the sample licence full-screen, iv_full closes it, and only the
        // second tap offers the camera-or-gallery popup.
        screen.findViewById(id).performClick();
        click(screen, R.id.iv_full);
        screen.findViewById(id).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The width ends the URI, so each photo has its own URI with its own registered stream and
        // cursor.
        Uri uri = Uri.parse("content://gallery.test/images/" + width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 px high PNG of the given width; width is what later lets the test tell the front
        // upload from the back.
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // moveToFirst succeeds; the column index is 0 when a path is given and -1 otherwise, and
        // reading column -1 throws, so the null-path case fails if the activity reads _data
        // without checking its index.
        shadowOf(screen.getContentResolver()).setCursor(uri, new BaseCursor() { // the gallery's row of the image
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return path == null ? -1 : 0; }
            @Override public String getString(int column) {
                if (column < 0) {
                    throw new CursorIndexOutOfBoundsException("Requested column: " + column);
                }
                return path;
            }
        });
        // Delivers the pick result to the activity as if the gallery had returned this URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Logs in, opens the form from LuTongCardActivity's apply button, and waits until the colour
     * spinner shows 蓝色 before any field is filled.
     */
    private ApplyAutoMsgActivity open() throws Exception {
        login(PHONE, PASSWORD);
        Robolectric.buildActivity(LuTongCardActivity.class).setup().get().findViewById(R.id.tv_apply_card).performClick();
        ApplyAutoMsgActivity screen = next(ApplyAutoMsgActivity.class);
        waitFor(() -> text(screen, R.id.spinner_color).equals("蓝色"));
        return screen;
    }

    private static void fillVehicle(ApplyAutoMsgActivity screen, String number) {
        type(screen, R.id.et_auto_number, number);
        pick((BetterSpinner) screen.findViewById(R.id.spinner_auto), "小型汽车");
        pick((BetterSpinner) screen.findViewById(R.id.spinner_color), "黄色");
        type(screen, R.id.et_auto_identification_number, "112233");
        // Year row 1 and month row 5 give the validity period the first test expects: next year,
        // month 6, day 1.
        click(screen, R.id.tv_year);
        tapDialogRow(1);
        click(screen, R.id.tv_month);
        tapDialogRow(5);
    }

    /** On the bank step: picks the bank and a debit card, types the card number and goes on. */
    private static void chooseBank(ApplyBankActivity bank, String name) throws Exception {
        BetterSpinner banks = (BetterSpinner) bank.findViewById(R.id.spinner_bank_type);
        BetterSpinner kinds = (BetterSpinner) bank.findViewById(R.id.spinner_card_type);
        // The spinners have adapters only after the bank list and card types have arrived, and
        // pick needs them.
        waitFor(() -> banks.getAdapter() != null && kinds.getAdapter() != null);
        pick(banks, name);
        pick(kinds, "储蓄卡");
        type(bank, R.id.et_card_num, "6228480000000000001");
        click(bank, R.id.btn_next);
    }

    @Test
    public void appliesInFourStepsAndLeavesThePaymentOpen() throws Exception {
        ApplyAutoMsgActivity vehicle = open();
        fillVehicle(vehicle, "F11111");
        // The front photo is 40 px wide and the back 20 px, so the uploaded images can be told
        // apart by their width.
        pickPhoto(vehicle, R.id.iv_auto_card_front, 40, "/sdcard/DCIM/licence40.png");
        pickPhoto(vehicle, R.id.iv_auto_card_opposite, 20, "/sdcard/DCIM/licence20.png");
        click(vehicle, R.id.btn_next);
        // peekNextStartedActivity leaves the intent in place, so next(...) can still take it.
        waitFor(() -> shadowOf(vehicle).peekNextStartedActivity() != null);
        // The backend holds exactly one application at this point; its vehicle object holds the
        // fields the app sent.
        JSONObject application = backend.area(Cards.class).applications.values().iterator().next();
        JSONObject sent = application.getJSONObject("vehicle");
        // The app adds 鲁 to the plate, and 小型汽车 and 黄色 are sent as type_id 1 and plate_color 2, so
        // the pieces join to, for example, "鲁F11111 1 2 112233 <next year>-6-1".
        assertEquals("鲁F11111 1 2 112233 " + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-6-1",
                sent.getString("plate_number") + " " + sent.getString("type_id") + " " + sent.getString("plate_color")
                        + " " + sent.getString("identification_number") + " " + sent.getString("validity_period"));
        // driving_front is a Base64 PNG; a decoded width of 40 shows that the front photo, not the
        // back, went into this field.
        byte[] front = Base64.decode(sent.getString("driving_front"), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(front, 0, front.length).getWidth());

        ApplyPersonalMsgActivity personal = next(ApplyPersonalMsgActivity.class);
        type(personal, R.id.et_personal_name, "张三");
        type(personal, R.id.et_personal_id_number, "370602199001011234");
        type(personal, R.id.et_personal_phone, "13900000009");
        type(personal, R.id.et_personal_address, "烟台市芝罘区");
        click(personal, R.id.tv_personal_position);
        ApplyChosePosition places = next(ApplyChosePosition.class);
        ListView list = (ListView) places.findViewById(R.id.lv_apply_position);
        waitFor(() -> list.getCount() == 2);
        // populateItems lays out the list rows, so getChildAt(1) exists; row 1 is 莱山区服务网点, which
        // goes back to the personal screen.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleFor(10);
        assertEquals("莱山区服务网点", text(personal, R.id.tv_personal_position));
        click(personal, R.id.btn_next);
        waitFor(() -> shadowOf(personal).peekNextStartedActivity() != null);

        chooseBank(next(ApplyBankActivity.class), "中国农业银行");
        DebitCardActivity debit = next(DebitCardActivity.class);
        type(debit, R.id.et_debit_name, "张三");
        type(debit, R.id.et_card_phone, "13900000009");
        click(debit, R.id.btn_next);
        waitFor(() -> shadowOf(debit).peekNextStartedActivity() != null);
        // bank_id 2 is 中国农业银行 and card_type 2 is the 储蓄卡; the whole JSON text is compared, so
        // field order and any extra field would also fail.
        assertEquals("{\"bank_id\":\"2\",\"card_type\":\"2\",\"card_num\":\"6228480000000000001\",\"phone\":\"13900000009\","
                + "\"name\":\"张三\"}", application.getJSONObject("bank_card").toString());

        ApplyCodeActivity code = next(ApplyCodeActivity.class);
        click(code, R.id.btn_send_code);
        // The backend keeps the phone code under "uid card_id", for example "1001 " plus this
        // application's card_id.
        String key = "1001 " + application.getString("card_id");
        // The activity's verificationCode field is set once the code reply arrives, so the
        // wrong-code check below compares against a received code.
        waitFor(() -> ReflectionHelpers.getField(code, "verificationCode") != null); // the reply has arrived
        type(code, R.id.et_code, "x");
        click(code, R.id.btn_next);
        assertEquals("验证码错误", getTextOfLatestToast());
        type(code, R.id.et_code, backend.area(Cards.class).codes.get(key));
        click(code, R.id.btn_next);

        ApplyPayActivity pay = next(ApplyPayActivity.class);
        // Ticking checkBox1 alone is refused with 请选择; only after cb_agree does the finish screen
        // open with the order number and the plate.
        click(pay, R.id.checkBox1);
        click(pay, R.id.btn_next);
        assertEquals("请选择", getTextOfLatestToast());
        click(pay, R.id.cb_agree);
        click(pay, R.id.btn_next);
        ApplyPayFinishActivity finish = next(ApplyPayFinishActivity.class);
        assertTrue(texts(finish.getWindow().getDecorView()).containsAll(
                Arrays.asList(application.getString("order_number"), "鲁F11111")));
        // Reaching the finish screen does not mark the application paid, so the payment stays
        // open.
        assertFalse(application.getBoolean("paid"));
    }

    @Test
    public void vehicleStepRefusesGapsBadPlatesMissingPhotosAndCardedVehicles() throws Exception {
        ApplyAutoMsgActivity screen = open();
        // An empty form is refused first; then F1111 (five characters after the prefix) is a bad
        // plate, while the six-character F12345 passes that check.
        click(screen, R.id.btn_next);
        assertEquals("必填内容不能为空", getTextOfLatestToast());
        fillVehicle(screen, "F1111");
        click(screen, R.id.btn_next);
        assertEquals("车牌号格式错误", getTextOfLatestToast());
        type(screen, R.id.et_auto_number, "F12345");
        click(screen, R.id.btn_next);
        assertEquals("图片不能为空", getTextOfLatestToast());
        pickPhoto(screen, R.id.iv_auto_card_front, 40, "/sdcard/DCIM/licence40.png");
        pickPhoto(screen, R.id.iv_auto_card_opposite, 20, "/sdcard/DCIM/licence20.png");
        click(screen, R.id.btn_next);
        // F12345 already has a card on the backend: the app shows the server's message, makes the
        // next button clickable again and stores no application.
        waitFor(() -> "该车辆已办理鲁通卡".equals(getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.btn_next).isClickable());
        assertTrue(backend.area(Cards.class).applications.isEmpty());
    }

    @Test
    public void vehicleStepWantsTakenPhotosNotTheSamplesAndTakesOnesWithoutAFilePath() throws Exception {
        ApplyAutoMsgActivity screen = open();
        fillVehicle(screen, "F11111");
        // Only viewing the sample licences leaves both photos unset, so nothing is uploaded.
        for (int id : new int[]{R.id.iv_auto_card_front, R.id.iv_auto_card_opposite}) {
            click(screen, id); // the first tap shows the sample licence
            click(screen, R.id.iv_full);
        }
        click(screen, R.id.btn_next);
        assertEquals("图片不能为空", getTextOfLatestToast());
        assertEquals(0, backend.calls("app_upload_vehicle"));

        // With a null path the cursor has no _data column; the front photo must still be accepted,
        // read from its stream.
        pickPhoto(screen, R.id.iv_auto_card_front, 40, null);
        pickPhoto(screen, R.id.iv_auto_card_opposite, 20, "/sdcard/DCIM/licence20.png");
        click(screen, R.id.btn_next);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        started(ApplyPersonalMsgActivity.class);
    }

    @Test
    public void bankStepPassesTheBankIdThatTheServerGives() throws Exception {
        login(PHONE, PASSWORD);
        // The server lists no 中国银行 (id 1): the other banks' ids are not their rows plus one.
        backend.method("app_get_bank", request -> Backend.ok(new JSONArray(
                "[{bank_id: '2', bank_name: '中国农业银行'}, {bank_id: '3', bank_name: '中国建设银行'}]")));
        // 中国建设银行 is row 1 of the server's list but has id 3, and DebitCardActivity must receive
        // that 3 as an int extra.
        chooseBank(Robolectric.buildActivity(ApplyBankActivity.class).setup().get(), "中国建设银行");
        assertEquals(3, started(DebitCardActivity.class).getIntExtra("bank_id", 0));
    }
}
