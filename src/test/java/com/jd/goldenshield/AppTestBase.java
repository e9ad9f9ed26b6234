/*
 * Each test starts its backend before it runs and stops it afterwards, and the after-step then
 * clears, by reflection, the static fields the app keeps across tests. Tests drive the app on
 * Robolectric's main looper, which runs only when told to, while replies come in on other threads.
 * waitFor and settle therefore alternate 10 ms of looper time with 10 ms of real sleep. The dialog
 * helpers all act on the dialog shown last and find views by walking its decor view, so a test
 * must open the dialog it wants before calling them.
 */
package com.jd.goldenshield;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jd.goldenshield.apply.activity.ApplyAutoMsgActivity;
import com.jd.goldenshield.bean.AutoInfoBean;
import com.jd.goldenshield.db.DatabaseHelper;
import com.jd.goldenshield.home.activity.InsuranceDetailActivity;
import com.jd.goldenshield.home.activity.SearchRuleActivity;
import com.jd.goldenshield.home.activity.ToAppointActivity;
import com.jd.goldenshield.mine.activity.AutoInfoActivity;
import com.jd.goldenshield.view.BetterSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in, to which the JVM's proxy settings
 * point the app's requests, helpers to let the main looper run the replies, and the ways through the
 * screens, dialogs and pickers that several tests take.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The seeded user with a refuel account (jy1001) and a management account (gl1001) bound. */
    public static final String PHONE = "13800000001", PASSWORD = "abc123";
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend().start().useAsProxy();
    }

    @After
    public void stopBackend() throws Exception {
        // The backend is stopped first, and then the static fields below are cleared so the next
        // test's application starts without them.
        backend.stop();
        // The helper keeps the first context it was given; the next test has a new application.
        reset(DatabaseHelper.class, "instance", null);
        // Glide's loads still on their way belong to this test's looper; a new Glide keeps later tests from waiting on them.
        reset(Glide.class, "glide", null);
        // The screens keep the vehicle types of the last log-in's broadcast; the next test logs in anew.
        for (Class<?> screen : Arrays.asList(ToAppointActivity.class, InsuranceDetailActivity.class,
                SearchRuleActivity.class, AutoInfoActivity.class, ApplyAutoMsgActivity.class)) {
            // Each screen's field is set to a new empty Bundle, not to null.
            reset(screen, "bundleAuto", new Bundle());
        }
    }

    /**
     * Works only for static fields, since set gets a null receiver. setAccessible lets private
     * fields be written too.
     */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from other threads. The looper's
     * clock moves on with the time waited, so the app's delayed tasks run as they would.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s of wall-clock time. Each round runs the looper 10 ms ahead, checks
        // the condition, then sleeps 10 ms of real time so other threads can deliver. A condition
        // that returns null counts as false.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idleFor(10);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws, so a test that times out stops here with this message.
        fail("condition not reached in 30 s");
    }

    /**
     * Logs the user in through LoginActivity as a user does, and waits until the app has stored the
     * account bindings and has the vehicle types that the log-in fetches. The started MainActivity is
     * left unopened.
     */
    public void login(String phone, String password) throws Exception {
        final LoginActivity login = submitLogin(phone, password);
        // The counts are lower bounds, at least two binding calls and one vehicle-type call, so
        // extra calls do not stall the wait.
        waitFor(() -> login.isFinishing() && backend.calls("app_account_binding") >= 2
                && backend.calls("app_vehicle_type") >= 1);
        // settle runs the looper a while longer, so replies still on their way after the condition
        // held reach the app.
        settle();
        // Drops the started MainActivity and anything else queued, so a later started() sees only
        // the activities the test itself causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Types the phone and password into a new login screen and taps its log-in button; answers the screen. */
    public static LoginActivity submitLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.log_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.log_password)).setText(password);
        // Returns right after the click while the request is still on its way, so callers wait
        // with waitFor.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Lets the main looper run for half a second of real time, so that replies on their way arrive. */
    public static void settle() throws InterruptedException {
        // Fifty rounds of 10 ms looper time and a 10 ms sleep move the looper clock 500 ms in
        // total.
        for (int i = 0; i < 50; i++) {
            idleFor(10);
            Thread.sleep(10);
        }
    }

    /** Gives Robolectric's display a phone's status bar (24 dp), or takes it away (its default). */
    public static void statusBar(boolean shown) throws Exception {
        // SystemUi's members are looked up by name and made accessible. The static
        // STANDARD_STATUS_BAR or NO_STATUS_BAR value is then passed to setStatusBarBehavior on the
        // default display's instance.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method display = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
        Method set = systemUi.getDeclaredMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
        Field behavior = systemUi.getDeclaredField(shown ? "STANDARD_STATUS_BAR" : "NO_STATUS_BAR");
        AccessibleObject.setAccessible(new AccessibleObject[]{display, set, behavior}, true);
        set.invoke(display.invoke(null), behavior.get(null));
    }

    /** Runs the main looper with its clock moved on, so that delayed tasks run too. */
    public static void idleFor(long millis) {
        // Moves the looper's clock on by millis and runs everything due by then, including delayed
        // posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent of the activity that the app started last, which must be of the type (the activity is not built). */
    public static Intent started(Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // checked once, and a second call sees the next one or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started for " + type.getSimpleName(), intent);
        // Exact class names are compared, so a subclass of type fails this check.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity that the app started last, of the given type, created and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        // The activity is built from the started intent, so its extras reach it.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** A new main screen showing the tab (R.id.rb_...). */
    public static MainActivity mainOn(int tab) {
        // The tab is checked after setup, and checking a RadioGroup button calls the group's
        // change listener, so the screen switches as it would on a tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_tabs)).check(tab);
        return main;
    }

    /** Adds the vehicle to the local auto_info table, which the vehicle list fills and the forms offer. */
    public static void saveVehicle(String number, String ident) throws SQLException {
        // Goes through DatabaseHelper's single instance for the current application, which the
        // after-step clears between tests.
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getAutoInfoBeanDao().create(new AutoInfoBean(number, ident));
    }

    /** The text of the TextView (or field) with the id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView (or field) with the id. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        // This may be a dialog that has already been dismissed, which is why reLogin also checks
        // isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog shown last (as texts(view)). */
    public static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** The text of the TextView with the id in the dialog shown last; null if it has none. */
    public static String dialogText(int id) {
        TextView view = (TextView) dialog().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The views of the type in the dialog shown last, in layout order. */
    public static <V extends View> List<V> dialogViews(Class<V> type) {
        // Walks the tree breadth first without recursion: children are appended to views while the
        // index loop runs, so every view is visited, level by level.
        List<V> found = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(dialog().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return found;
    }

    /** Clicks the clickable view with the text (a button) in the dialog shown last. */
    public static void clickInDialog(String text) {
        for (TextView view : dialogViews(TextView.class)) {
            // The first match in walk order wins, and labels with the same text that are not
            // clickable are skipped.
            if (view.getText().toString().equals(text) && view.isClickable()) {
                view.performClick();
                return;
            }
        }
        fail("no " + text + " in " + dialogTexts());
    }

    /** Waits for the "登录已失效，请重新登录" dialog and takes its way to the login screen. */
    public static void reLogin() throws Exception {
        // The dialog must be showing and carry that content before its button is looked up by its
        // text.
        waitFor(() -> dialog() != null && dialog().isShowing() && "登录已失效，请重新登录".equals(dialogText(R.id.dialog_content)));
        clickInDialog("重新登录");
        // Only checks that a LoginActivity was started; the intent is taken off the queue, but the
        // screen is not built.
        started(LoginActivity.class);
    }

    /** Taps the row of the list dialog shown last; answers the dialog's title. */
    public static String tapDialogRow(int position) {
        // The title is taken as the first TextView in walk order, so the dialog's title must come
        // before its other texts.
        String title = dialogViews(TextView.class).get(0).getText().toString();
        ListView list = dialogViews(ListView.class).get(0);
        // populateItems has the list build its row views before the click, since getChildAt needs
        // them. The position is also passed as the item id.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        return title;
    }

    /** Opens the drop-down and taps the item, as a user picks from a BetterSpinner. */
    public static void pick(BetterSpinner spinner, String item) {
        // The item's index in the spinner's adapter is used as the row index in the drop-down's
        // list, so both must list the items in the same order.
        spinner.performClick();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
                shadowOf(items).populateItems();
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        }
        fail("no item " + item);
    }

    /** Taps the field, then the cell with the text in the popup grid (gv_popup: provinces, letters) that it opens. */
    public static void pickInPopup(View field, String text) {
        field.performClick();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gv_popup);
        // Laid out whole: some screens read the tapped cell's view back.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Height was measured without a limit, so every cell gets a view and getChildAt(i) below
        // matches position i.
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i).equals(text)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        fail("no cell " + text);
    }

    /** Taps the field, turns the options picker's columns to the rows and confirms. */
    public static void pickOptions(View field, int... rows) {
        field.performClick();
        for (int i = 0; i < rows.length; i++) {
            // The i-th NumberPicker in walk order gets rows[i]. setValue does not call the
            // value-change listener, so columns that depend on one another are not refilled by
            // this step.
            dialogViews(NumberPicker.class).get(i).setValue(rows[i]);
        }
        clickInDialog("确定");
    }

    /** Taps the field, sets the date dialog to the date and confirms. */
    public static void pickDate(View field, LocalDate date) {
        field.performClick();
        // LocalDate counts months from 1 and DatePicker from 0, hence the - 1: March becomes month
        // 2.
        dialogViews(DatePicker.class).get(0).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        clickInDialog("确定");
    }

    /** The texts of the visible TextViews (buttons and fields included) under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with everything under it, so hidden
        // buttons are not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out, and a ViewGroup is still searched below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
