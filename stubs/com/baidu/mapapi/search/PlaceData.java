// Helper of the Baidu search and location stand-ins (no SDK counterpart): the small set of places
// around Qingdao in places.txt (next to this class), matched by keyword and city and ordered by
// distance, and the device position the LocationClient stand-in reports.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PlaceData {
    /** System property a run sets to move the device, "latitude,longitude". */
    public static final String LOCATION_PROPERTY = "stub.location";
    public static final LatLng DEFAULT_LOCATION = new LatLng(36.07338, 120.389060);

    private static List<Place> places;

    public static final class Place {
        public final String uid;
        public final String name;
        public final String address;
        public final String city;
        public final String district;
        public final LatLng location;

        Place(String uid, String[] f) {
            this.uid = uid;
            name = f[0];
            address = f[1];
            city = f[2];
            district = f[3];
            location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            InputStream in = PlaceData.class.getResourceAsStream("places.txt");
            if (in == null) {
                throw new IllegalStateException("com/baidu/mapapi/search/places.txt is not on the class path");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        list.add(new Place(String.format("%08x", line.hashCode()), line.trim().split("\\|")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The device position: the stub.location property when set and valid, else Qingdao. */
    public static LatLng deviceLocation() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value != null) {
            String[] parts = value.split(",");
            try {
                return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (RuntimeException ignored) {
                // an unusable setting falls back to the default
            }
        }
        return DEFAULT_LOCATION;
    }

    /**
     * Places whose name or address contains the keyword (or whose name the keyword contains), in
     * the city ("全国"/"中国" or none means anywhere), nearest to the device first, at most limit.
     */
    public static List<Place> search(String keyword, String city, int limit) {
        List<Place> found = new ArrayList<>();
        String kw = keyword == null ? "" : keyword.replaceAll("\\s", "");
        if (kw.isEmpty()) {
            return found;
        }
        for (Place p : all()) {
            if ((p.name.contains(kw) || p.address.contains(kw) || kw.contains(p.name)) && inCity(p, city)) {
                found.add(p);
            }
        }
        final LatLng from = deviceLocation();
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(from, a.location), DistanceUtil.getDistance(from, b.location));
            }
        });
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    /** The place with exactly this name in the city, or null. */
    public static Place find(String city, String name) {
        for (Place p : all()) {
            if (p.name.equals(name) && inCity(p, city)) {
                return p;
            }
        }
        return null;
    }

    /** The place nearest to the point within maxMetres, or null. */
    public static Place nearest(LatLng point, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : all()) {
            double d = DistanceUtil.getDistance(point, p.location);
            if (d >= 0 && d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * The uid of a bus line that runs straight from one stop to another with the given number of
     * rides between stops; busStops rebuilds the stops from it.
     */
    public static String busLineUid(LatLng from, LatLng to, int rides) {
        return String.format(Locale.US, "%.6f,%.6f;%.6f,%.6f;%d", from.latitude, from.longitude,
                to.latitude, to.longitude, rides);
    }

    /**
     * The stops of a line made by busLineUid, evenly spaced, with one more stop before the first
     * and after the last (the line runs beyond the ride); null for any other uid. A stop is named
     * after the nearest place within 2 km.
     */
    public static List<RouteNode> busStops(String lineUid) {
        LatLng from;
        LatLng to;
        int rides;
        try {
            String[] parts = lineUid.split(";");
            String[] a = parts[0].split(",");
            String[] b = parts[1].split(",");
            from = new LatLng(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            to = new LatLng(Double.parseDouble(b[0]), Double.parseDouble(b[1]));
            rides = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return null;
        }
        if (rides < 1) {
            return null;
        }
        List<RouteNode> stops = new ArrayList<>();
        for (int i = -1; i <= rides + 1; i++) {
            double f = (double) i / rides;
            LatLng p = new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f);
            Place near = nearest(p, 2000);
            String title = near == null ? "第" + (i + 2) + "站" : near.name.endsWith("站") ? near.name : near.name + "站";
            stops.add(new RouteNode(lineUid + "#" + i, title, p));
        }
        return stops;
    }

    static boolean inCity(Place p, String city) {
        String c = city == null ? "" : city.trim();
        if (c.isEmpty() || c.equals("全国") || c.equals("中国")) {
            return true;
        }
        String cityKey = p.city.endsWith("市") ? p.city.substring(0, p.city.length() - 1) : p.city;
        return p.city.startsWith(c) || c.contains(cityKey) || c.equals(p.district);
    }
}
