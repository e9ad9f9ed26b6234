/*
 * Exercises the map screen for finding a fuel station. Opening it takes a location fix, fills the
 * start box, centres the map and requests the station list. The static helpers are shared with
 * other tests: open builds the screen and waits for a new list request, tap and tapStation turn a
 * map position into touch events on the map's surface, and sheet reads the app's latest popup. The
 * tests go from fix and markers, through place suggestions and box swapping, route and
 * single-address searches, and a search typed before the first fix. They then cover the traffic
 * toggle and search-bar hiding, a marker's sheet, and the list panel's sort, filter and reset. The
 * last tests cover distance formatting, and replies that are a lost session or a failed
 * connection.
 */
package com.jd.goldenshield.home.activity;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jd.goldenshield.AppTestBase;
import com.jd.goldenshield.R;
import com.jd.goldenshield.utils.PrefUtils;
import com.jd.goldenshield.view.MyWheelDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Refuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a station on the map screen: the fix, the boxes, the search, the markers, the list and its filters. */
public class ChooseGasStationTest extends AppTestBase {
    /**
     * FIX is where the tests expect the first fix to centre the map; NAN_DA_JIE is a station's
     * position, 637.00 m from FIX on its sheet.
     */
    static final LatLng FIX = new LatLng(37.4638, 121.4479), NAN_DA_JIE = new LatLng(37.4672, 121.4421);
    private ChooseGasStationActivity map;
    private MapView mapView;

    /** Opens the map screen with the intent (null: none) and waits for the station list it asks for. */
    static ActivityController<ChooseGasStationActivity> open(Backend backend, Intent intent) throws Exception {
        // The count is taken before the build, so the wait ends on a request this screen made, not
        // on an earlier one.
        int calls = backend.calls("app_get_station_list");
        ActivityController<ChooseGasStationActivity> map = Robolectric.buildActivity(ChooseGasStationActivity.class, intent).setup();
        waitFor(() -> backend.calls("app_get_station_list") > calls);
        settle();
        return map;
    }

    private void open() throws Exception {
        login(PHONE, PASSWORD);
        map = open(backend, null).get();
        mapView = (MapView) map.findViewById(R.id.mapView);
    }

    /** An unused refuelling code of jy1001 (issue 7 makes these); log-in then stores its id as appoint_id. */
    static JSONObject addCode(Backend backend) throws Exception {
        // The lat, long and addr fields start empty; choosing a station fills them, as the long
        // check after the station-code screen shows.
        JSONObject code = new JSONObject().put("id", "1500").put("appoint", "JY1500").put("account", "jy1001")
                .put("state", "unused").put("amount", "200").put("vehcile", "鲁F12345").put("oid_category_name", "汽油")
                .put("oid_model_name", "92#").put("end_date", "2030-01-01").put("name", "").put("lat", "").put("long", "")
                .put("addr", "").put("create_date", "2024-05-06");
        backend.area(Refuel.class).codes.add(code);
        return code;
    }

    private LatLng centre() {
        // The map position under the view's middle pixel, which is the map's centre.
        return mapView.getMap().getProjection().fromScreenLocation(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
    }

    static void tap(MapView mapView, Point p) {
        // Touches go to the MapView's first child, its drawing surface; a down and an up at the
        // same point make a tap.
        View surface = mapView.getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    static void tapStation(MapView mapView, LatLng station) {
        // Projects the station to a screen point, so the tap lands on its marker.
        tap(mapView, mapView.getMap().getProjection().toScreenLocation(station));
    }

    static View sheet() {
        // Both a marker's sheet and the list panel are popups, so this returns whichever opened
        // last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void search(String begin, String end) throws Exception {
        ((EditText) map.findViewById(R.id.et_begin)).setText(begin);
        ((EditText) map.findViewById(R.id.et_end)).setText(end);
        map.findViewById(R.id.search).performClick();
        settle();
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // 0.0005 degrees is roughly 50 m of latitude, enough to absorb projection rounding.
        assertEquals(expected.latitude, actual.latitude, 0.0005);
        assertEquals(expected.longitude, actual.longitude, 0.0005);
    }

    /** The station names of the list panel, in their order. */
    private List<String> listed(View panel) {
        ListView lv = (ListView) panel.findViewById(R.id.lv);
        List<String> names = new ArrayList<>();
        // A panel whose adapter is still null reads as an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.name));
        }
        return names;
    }

    private void reload(View panel, int id) throws Exception {
        // Same before-and-after count as open, so the wait needs a new request.
        int calls = backend.calls("app_get_station_list");
        panel.findViewById(id).performClick();
        waitFor(() -> backend.calls("app_get_station_list") > calls);
        settle();
    }

    @Test
    public void openingTheMapFillsTheStartCentresOnTheFixAndMarksTheStationsAround() throws Exception {
        open();
        assertEquals("山东省烟台市芝罘区南大街", text(map, R.id.et_begin));
        assertNear(FIX, centre());
        // Seven stations lie around the fix, matching the list panel's seven rows in other tests.
        assertEquals("7", text(map, R.id.num));
        tapStation(mapView, NAN_DA_JIE);
        assertTrue(texts(mapView).contains("中石化南大街加油站，汽油92#每升7.52元,今日每升优惠0.30元"));
    }

    @Test
    public void typingSuggestsPlacesPickingFillsTheFocusedBoxAndTheBoxesSwap() throws Exception {
        open();
        EditText end = (EditText) map.findViewById(R.id.et_end);
        end.requestFocus();
        end.setText("烟台");
        settle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_lv).getVisibility());
        ListView suggestions = (ListView) map.findViewById(R.id.lv);
        // Row 1 of the suggestions is picked; it fills the box that has focus, here the end box.
        View row = suggestions.getAdapter().getView(1, null, suggestions);
        assertEquals("烟台站", text(row, R.id.tv_name));
        suggestions.performItemClick(row, 1, 1);
        assertEquals("烟台站", end.getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.ll_lv).getVisibility());
        map.findViewById(R.id.change).performClick();
        assertEquals("烟台站", text(map, R.id.et_begin));
        assertEquals("山东省烟台市芝罘区南大街", text(map, R.id.et_end));
    }

    @Test
    public void searchingBothBoxesDrawsTheRouteAndListsTheStationsAlongIt() throws Exception {
        open();
        search("烟台站", "烟台南站");
        // Opening made one request (one search later makes the count 2), so the route search alone
        // raises it to four.
        waitFor(() -> backend.calls("app_get_station_list") == 4);
        settle();
        assertEquals("4", text(map, R.id.num));
        map.findViewById(R.id.sheet).performClick();
        List<String> names = listed(sheet());
        assertTrue(names.toString(), names.contains("中石化烟台站加油站") && names.contains("中石油烟台南站加油站"));
        assertFalse(names.contains("中石油福山加油站"));
    }

    @Test
    public void searchingOneBoxRecentresNoneGoesBackToTheFixAndAnUnknownAddressIsInvalid() throws Exception {
        open();
        search("", "烟台大学");
        assertNear(new LatLng(37.4798, 121.4548), centre());
        assertEquals(2, backend.calls("app_get_station_list"));
        // With both boxes empty the map goes back to the fix and asks again, so the count moves
        // from 2 to 3.
        search("", "");
        assertNear(FIX, centre());
        assertEquals(3, backend.calls("app_get_station_list"));
        search("火星基地", "");
        assertEquals("地址无效", ShadowToast.getTextOfLatestToast());
        // An address that cannot be found shows the invalid toast and sends no request, so the
        // count stays 3.
        assertEquals(3, backend.calls("app_get_station_list"));
    }

    @Test
    public void anAddressSearchedBeforeTheFirstFixIsFound() throws Exception {
        login(PHONE, PASSWORD);
        // Resumed but not yet shown: the fix that the screen asked for has not arrived.
        ActivityController<ChooseGasStationActivity> screen = Robolectric.buildActivity(ChooseGasStationActivity.class)
                .create().start().postCreate(null).resume();
        map = screen.get();
        assertEquals("", text(map, R.id.et_begin));
        ((EditText) map.findViewById(R.id.et_begin)).setText("烟台大学");
        map.findViewById(R.id.search).performClick();
        // The search is clicked while the requested fix is still pending; making the screen
        // visible lets the fix arrive, and the map must still end on the searched address after
        // two list requests.
        screen.visible();
        waitFor(() -> backend.calls("app_get_station_list") == 2);
        settle();
        mapView = (MapView) map.findViewById(R.id.mapView);
        assertNear(new LatLng(37.4798, 121.4548), centre());
    }

    @Test
    public void trafficTogglesAndATapOnTheMapHidesAndShowsTheSearchBar() throws Exception {
        open();
        map.findViewById(R.id.rl_traffic).performClick();
        assertEquals("已开启实时路况", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.rl_traffic).performClick();
        assertEquals("已关闭实时路况", ShadowToast.getTextOfLatestToast());
        View bar = map.findViewById(R.id.rl_search);
        // A tap near the bottom-left corner hits no marker; 400 ms lets the slide finish, moving
        // the bar up by its own height, and a second tap brings it back to 0.
        tap(mapView, new Point(5, mapView.getHeight() - 5));
        idleFor(400);
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.5);
        tap(mapView, new Point(5, mapView.getHeight() - 5));
        idleFor(400);
        assertEquals(0, bar.getTranslationY(), 0.5);
    }

    @Test
    public void aMarkersSheetOpensTheDetailsAndRefuelsThere() throws Exception {
        JSONObject code = addCode(backend);
        open();
        tapStation(mapView, NAN_DA_JIE);
        View sheet = sheet();
        assertEquals("中石化南大街加油站", text(sheet, R.id.name));
        assertEquals("山东省烟台市芝罘区南大街12号", text(sheet, R.id.address));
        // Distances under 1000 m show as metres with two decimals.
        assertEquals("637.00m", text(sheet, R.id.distance));
        sheet.findViewById(R.id.rl_go).performClick();
        assertEquals("101", started(StationDetailsActivity.class).getStringExtra("stationID"));
        sheet.findViewById(R.id.gogo).performClick();
        // With appoint_id set by log-in, the refuel button leads to the station-code screen, and
        // the code takes the station's longitude.
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        StationCodeActivity codeScreen = next(StationCodeActivity.class);
        waitFor(() -> texts(codeScreen.getWindow().getDecorView()).contains("已选择加油站：  中石化南大街加油站"));
        assertEquals("121.4421", code.getString("long"));
        // With appoint_id empty, the same button opens SqjyActivity with the station's name
        // instead.
        PrefUtils.putString(map, "appoint_id", "");
        sheet.findViewById(R.id.gogo).performClick();
        assertEquals("中石化南大街加油站", next(SqjyActivity.class).getIntent().getStringExtra("name"));
    }

    @Test
    public void theListSortsAndTheFilterPanelNarrowsAndResets() throws Exception {
        open();
        map.findViewById(R.id.sheet).performClick();
        // The filter's type list is requested when the panel opens; the panel is read after that
        // reply.
        waitFor(() -> backend.calls("app_gas_type") == 1);
        settle();
        View panel = sheet();
        // The default order puts 中石油莱山 first, price order puts 中化烟大 first, and distance order puts
        // 南大街 first.
        assertEquals("中石油莱山加油站", listed(panel).get(0));
        assertEquals(7, listed(panel).size());
        reload(panel, R.id.rb_price);
        assertEquals("中化烟大加油站", listed(panel).get(0));
        reload(panel, R.id.rb_distance);
        assertEquals("中石化南大街加油站", listed(panel).get(0));
        panel.findViewById(R.id.rl_shaixuan).performClick();
        pick(panel, R.id.oil_recycle, "柴油0#");
        pick(panel, R.id.company_recycle, "中国石油");
        panel.findViewById(R.id.rl_choose_city).performClick();
        MyWheelDialog wheel = (MyWheelDialog) dialog();
        NumberPicker district = (NumberPicker) wheel.findViewById(R.id.wheel_district);
        district.setValue(2);
        // NumberPicker.setValue does not notify its listener, so the dialog's onValueChange is
        // called by hand with old value 0 and new value 2.
        wheel.onValueChange(district, 0, 2);
        wheel.findViewById(R.id.wheel_ok).performClick();
        assertEquals("山东省烟台市福山区", text(panel, R.id.tv_city));
        reload(panel, R.id.ok);
        assertEquals("[中石油福山加油站]", listed(panel).toString());
        panel.findViewById(R.id.rl_shaixuan).performClick();
        ((EditText) panel.findViewById(R.id.et_name)).setText("莱山");
        reload(panel, R.id.ok);
        // A name that matches none leaves only the tab labels, the filter label and the empty-list
        // text in the panel.
        assertEquals("[综合排序, 价格优先, 距离优先, 筛选, 暂无加油站]", texts(panel).toString());
        panel.findViewById(R.id.rl_shaixuan).performClick();
        panel.findViewById(R.id.cancel).performClick();
        // Cancel resets every filter, so the reloaded list is back to all seven stations.
        reload(panel, R.id.ok);
        assertEquals("7", text(map, R.id.num));
    }

    @Test
    public void theFilterPanelOpensAndResetsBeforeItsListsHaveLoaded() throws Exception {
        open();
        map.findViewById(R.id.sheet).performClick();
        View panel = sheet();
        panel.findViewById(R.id.rl_shaixuan).performClick();
        panel.findViewById(R.id.cancel).performClick();
        settle();
        // Resetting before the oil list has loaded must still leave the first oil, 汽油92#, shown
        // first.
        assertEquals("汽油92#", texts(panel.findViewById(R.id.oil_recycle)).get(0));
    }

    private void pick(View panel, int recycler, String name) throws Exception {
        settle();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) panel.findViewById(recycler);
        // Only laid-out children are searched; a missing name fails the test instead of silently
        // picking nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (item.getText().toString().equals(name)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void theOilListPairsEachModelWithItsCategoryAndASecondTapClearsIt() throws Exception {
        open();
        map.findViewById(R.id.sheet).performClick();
        waitFor(() -> backend.calls("app_oil_model") == 1);
        View panel = sheet();
        panel.findViewById(R.id.rl_shaixuan).performClick();
        settle();
        // Each model is joined to its category name: three petrol models, then two diesel ones.
        assertEquals("[汽油92#, 汽油95#, 汽油98#, 柴油0#, 柴油-10#]", texts(panel.findViewById(R.id.oil_recycle)).toString());
        pick(panel, R.id.oil_recycle, "柴油-10#");
        reload(panel, R.id.ok);
        assertEquals("[中石油福山加油站]", listed(panel).toString());
        panel.findViewById(R.id.rl_shaixuan).performClick();
        settle();
        // After reopening, the chosen oil is shown first.
        assertEquals("柴油-10#", texts(panel.findViewById(R.id.oil_recycle)).get(0));
        // Tapping the chosen oil again clears it, so the reload lists all seven stations again.
        pick(panel, R.id.oil_recycle, "柴油-10#");
        reload(panel, R.id.ok);
        assertEquals(7, listed(panel).size());
    }

    @Test
    public void distancesFromAThousandMetresShowInKilometres() throws Exception {
        open();
        tapStation(mapView, new LatLng(37.4755, 121.4610));
        // From 1000 m upward the distance shows in kilometres with two decimals: this station is
        // 1.74 km away.
        assertEquals("1.74km", text(sheet(), R.id.distance));
        map.findViewById(R.id.sheet).performClick();
        settle();
        List<String> shown = texts(sheet().findViewById(R.id.lv));
        assertTrue(shown.toString(), shown.contains("637.00m") && shown.contains("1.74km"));
    }

    @Test
    public void theStationListsRepliesOtherThanStations() throws Exception {
        login(PHONE, PASSWORD);
        // A token replaced on the server makes the list request answer as a lost session, which
        // leads to reLogin.
        backend.store.users.get("1001").put("token", "elsewhere");
        Robolectric.buildActivity(ChooseGasStationActivity.class).setup();
        reLogin();
        // With the backend stopped, the list request fails and the connection-failure toast
        // appears.
        backend.stop();
        Robolectric.buildActivity(ChooseGasStationActivity.class).setup();
        waitFor(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
