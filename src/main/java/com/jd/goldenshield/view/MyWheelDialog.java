/*
 * Reads the region tree from a raw JSON resource into three parallel arrays while the dialog is
 * built, then drives three NumberPickers from them: a province index selects a row of cities, and
 * a province and city pair selects a row of districts. Every wheel change comes back through
 * onValueChange, which refills the lower wheels from the upper ones' current indexes and then
 * recomputes the three name fields. The arrays must therefore be filled before any wheel is set.
 * The OK and cancel buttons only forward to the listeners given through the two setters.
 */
package com.jd.goldenshield.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.jd.goldenshield.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Province / city / district picker: three wheels over res/raw/regions.json, the lower ones
 * following the upper. The public name fields always hold the wheels' current values.
 */
public class MyWheelDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    public interface OkClickClitenear {
        void okClick();
    }

    public interface CancelClickListenear {
        void cancelClick();
    }

    /**
     * updateNames refreshes these three fields at the end of the constructor and after every wheel
     * change, so reading them gives the selection at that moment.
     */
    public String mCurrentProviceName;
    public String mCurrentCityName;
    public String mCurrentDistrictName;

    private String[] provinces;
    private String[][] cities;
    /**
     * districts[i][j] lists the districts of city j in province i. cities[i] and districts[i]
     * always have the same length, because readRegions sizes them together.
     */
    private String[][][] districts;
    private NumberPicker province;
    private NumberPicker city;
    private NumberPicker district;
    private OkClickClitenear okClickClitenear;
    private CancelClickListenear cancelClickListenear;

    public MyWheelDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel);
        // This must run before the wheels are filled, since setValues reads provinces, cities[0]
        // and districts[0][0]. The dialog starts on the first province, its first city and that
        // city's first district.
        readRegions();
        province = initWheel(R.id.wheel_province);
        city = initWheel(R.id.wheel_city);
        district = initWheel(R.id.wheel_district);
        setValues(province, provinces);
        setValues(city, cities[0]);
        setValues(district, districts[0][0]);
        updateNames();
        findViewById(R.id.wheel_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called as it is and the dialog stays open, so closing it is left
                // to the listener.
                okClickClitenear.okClick();
            }
        });
        findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClickListenear.cancelClick();
            }
        });
    }

    public void setOkClickClitenear(OkClickClitenear okClickClitenear) {
        this.okClickClitenear = okClickClitenear;
    }

    public void setCancelClickListenear(CancelClickListenear cancelClickListenear) {
        this.cancelClickListenear = cancelClickListenear;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A province change refills the city wheel, which sets that wheel back to row 0, while a
        // city change leaves it alone. Either way the district wheel is refilled below for the new
        // pair: turning the province wheel to 2 shows cities[2] at row 0 and districts[2][0]. A
        // change on the district wheel alone refills nothing.
        if (picker == province) {
            setValues(city, cities[province.getValue()]);
        }
        if (picker != district) {
            setValues(district, districts[province.getValue()][city.getValue()]);
        }
        updateNames();
    }

    private void updateNames() {
        mCurrentProviceName = provinces[province.getValue()];
        mCurrentCityName = cities[province.getValue()][city.getValue()];
        mCurrentDistrictName = districts[province.getValue()][city.getValue()][district.getValue()];
    }

    private NumberPicker initWheel(int id) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        // This keeps focus off the picker's inner text field, so a wheel can only be turned, not
        // typed into.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // The old labels are cleared before the range moves, so the picker never pairs the new
        // range with the previous and possibly shorter array. The new labels go in once the range
        // is 0 to length - 1.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Each refill starts on the first row. Wrapping is turned off after the range is set, so
        // the first and last rows are the ends of the wheel.
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    private void readRegions() {
        try {
            InputStream in = getContext().getResources().openRawResource(R.raw.regions);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole resource is read into memory in chunks of up to 4096 bytes, and read
            // returns -1 at the end.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The expected shape is an array of provinces, each {name, cities: [{name, districts:
            // [strings]}]}. A missing key or a wrong type raises JSONException.
            JSONArray ps = new JSONArray(out.toString("UTF-8"));
            provinces = new String[ps.length()];
            cities = new String[ps.length()][];
            districts = new String[ps.length()][][];
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                provinces[i] = p.getString("name");
                JSONArray cs = p.getJSONArray("cities");
                cities[i] = new String[cs.length()];
                districts[i] = new String[cs.length()][];
                for (int j = 0; j < cs.length(); j++) {
                    JSONObject c = cs.getJSONObject(j);
                    cities[i][j] = c.getString("name");
                    JSONArray ds = c.getJSONArray("districts");
                    districts[i][j] = new String[ds.length()];
                    for (int k = 0; k < ds.length(); k++) {
                        districts[i][j][k] = ds.getString(k);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // Any read or parse failure surfaces as an unchecked exception from the constructor,
            // so a half-filled dialog is never returned.
            throw new RuntimeException(e);
        }
    }
}
