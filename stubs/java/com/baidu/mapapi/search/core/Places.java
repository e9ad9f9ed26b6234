/* Place list of the stand-ins for Baidu's geocoder and suggestion search (not an SDK type). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The names, cities and bd09ll coordinates that GeoCoder and SuggestionSearch answer from.
 */
public final class Places {
    private static final String[] ROWS = {
            "山东省烟台市芝罘区南大街|烟台市|37.4638|121.4479",
            "烟台站|烟台市|37.5475|121.3925",
            "烟台汽车总站|烟台市|37.5458|121.3888",
            "烟台山公园|烟台市|37.5493|121.4097",
            "滨海广场|烟台市|37.5462|121.4129",
            "万达广场|烟台市|37.5449|121.3827",
            "烟台大悦城|烟台市|37.5379|121.3939",
            "毓璜顶公园|烟台市|37.5344|121.3985",
            "芝罘区政府|烟台市|37.5365|121.4068",
            "鲁东大学|烟台市|37.5272|121.3662",
            "烟台市政府|烟台市|37.4695|121.4543",
            "莱山区政府|烟台市|37.5118|121.4512",
            "烟台大学|烟台市|37.4798|121.4548",
            "烟台国际博览中心|烟台市|37.4825|121.4665",
            "烟台南站|烟台市|37.4150|121.4229",
            "福山区政府|烟台市|37.5026|121.2744",
            "福山汽车站|烟台市|37.4985|121.2661",
            "牟平区政府|烟台市|37.3929|121.6068",
            "牟平汽车站|烟台市|37.3873|121.5985",
            "养马岛|烟台市|37.4561|121.6274",
            "济南站|济南市|36.6713|116.9979",
            "泉城广场|济南市|36.6676|117.0276",
            "趵突泉公园|济南市|36.6666|117.0232",
            "山东大学|济南市|36.6826|117.0654",
            "青岛站|青岛市|36.0718|120.3195",
            "五四广场|青岛市|36.0670|120.3903",
            "栈桥|青岛市|36.0661|120.3257",
    };

    /** A row of the table: name, city and point. */
    public static final class Place {
        public final String name;
        public final String city;
        public final LatLng point;

        Place(String name, String city, LatLng point) {
            this.name = name;
            this.city = city;
            this.point = point;
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        for (String row : ROWS) {
            String[] cells = row.split("\\|");
            PLACES.add(new Place(cells[0], cells[1],
                    new LatLng(Double.parseDouble(cells[2]), Double.parseDouble(cells[3]))));
        }
    }

    private Places() {
    }

    /**
     * The point of the place, in the given city if one is given, whose name equals the address, else the longest
     * name the address contains, else the first name containing the address; null when none matches.
     */
    public static LatLng geocode(String city, String address) {
        String wanted = address == null ? "" : address.trim();
        if (wanted.isEmpty()) {
            return null;
        }
        Place contained = null;
        Place containing = null;
        for (Place place : PLACES) {
            if (!inCity(place, city)) {
                continue;
            }
            if (place.name.equals(wanted)) {
                return place.point;
            }
            if (wanted.contains(place.name) && (contained == null || place.name.length() > contained.name.length())) {
                contained = place;
            }
            if (containing == null && place.name.contains(wanted)) {
                containing = place;
            }
        }
        if (contained != null) {
            return contained.point;
        }
        return containing == null ? null : containing.point;
    }

    /** The places whose name contains the keyword, those in the city first. */
    public static List<Place> suggest(String keyword, String city) {
        List<Place> found = new ArrayList<>();
        String wanted = keyword == null ? "" : keyword.trim();
        if (wanted.isEmpty()) {
            return found;
        }
        int inCity = 0;
        for (Place place : PLACES) {
            if (place.name.contains(wanted)) {
                if (city != null && !city.isEmpty() && inCity(place, city)) {
                    found.add(inCity++, place);
                } else {
                    found.add(place);
                }
            }
        }
        return found;
    }

    private static boolean inCity(Place place, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        return stripCity(place.city).equals(stripCity(city.trim()));
    }

    private static String stripCity(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
