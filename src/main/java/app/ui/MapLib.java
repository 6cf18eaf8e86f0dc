/*
 * Converts script tables with "lat" and "lon" keys into LatLng points and uses them for two map
 * operations. validateArguments answers whether a location lies on a path, in or on a polygon, or
 * within a circle. invoke returns the distance between two points. toLatLng is the shared
 * conversion, and toLatLngList applies it to each non-nil element of a table's list part. Shape
 * tests go to MapGeometry, and distances come from Location.distanceBetween in metres.
 */
package app.ui;

import android.location.Location;

import com.huawei.hms.maps.model.LatLng;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

public class MapLib extends MapUtils {

    /**
     * Returns null unless the table has both "lat" and "lon", neither is nil, and both give a
     * non-null value from CommonUtil.convertType.
     */
    public static LatLng toLatLng(LuaTable latlong) {

        if (latlong != null) {
            Object latObj = latlong.getTable("lat");
            Object lngObj = latlong.getTable("lon");
            if (latObj != LuaNil.nil && lngObj != LuaNil.nil) {
                Double lat = null;
                Double lon = null;

                // Each non-null conversion result is cast to Double, so any other result type
                // throws ClassCastException rather than returning null.
                Object tmp = CommonUtil.convertType(latObj, 1);
                if (tmp != null) {
                    lat = (Double) tmp;
                }
                tmp = CommonUtil.convertType(lngObj, 1);
                if (tmp != null) {
                    lon = (Double) tmp;
                }

                if(lat != null && lon != null){
                    LatLng latlgt = new LatLng(lat, lon);
                    return latlgt;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null table; otherwise it keeps list order and skips nil elements.
     * Rejected points stay in the list as nulls: for example, {lat=1,lon=2} followed by {lat=3}
     * gives [LatLng(1,2), null].
     */
    public static List<LatLng> toLatLngList(LuaTable locations){
        if(locations == null)
            return null;

        List<LatLng> latlgtList = new ArrayList<LatLng>();
        for(Object latlongObj: locations.list) {
            if(latlongObj != LuaNil.nil) {

                // Any non-nil element that is not a table throws ClassCastException here.
                LuaTable latlgtTable = (LuaTable) latlongObj;
                LatLng latlong = toLatLng(latlgtTable);
                latlgtList.add(latlong);
            }
        }

        return latlgtList;
    }

    // Shape types: 0 tests the point against the path, 1 against the polygon
    // (inside or on its edge), 2 against a circle of "radius" around the first location.
    @Override
    public boolean validateArguments(Object[] params) {
        boolean arg_error = false;

        // Fewer than three arguments throw; arguments after the third are ignored.
        if (!(params.length >= 3) ) {
            throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
        } else {
            int type = -1;
            LuaTable location = null;
            LuaTable shape = null;

            // intValue truncates, so a type of 1.7 selects 1. A type that converts to -1 is
            // treated the same as a missing one.
            Object tmp = CommonUtil.convertType(params[0], 1);
            if(tmp != null) {
                type = ((Double) tmp).intValue();
            }

            if(params[1] instanceof LuaTable) {
                location = (LuaTable) params[1];
            }

            if(params[2] instanceof LuaTable) {
                shape = (LuaTable) params[2];
            }

            // don't proceed if any arguments are nil (not available)
            if (type == -1 || location == null || shape == null) {
                throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
            } else {
                LatLng latLng = toLatLng(location);
                // A shape without "locations" yields a null list, which the next check turns into
                // false.
                List<LatLng> latlngList = shape.getTable("locations") == LuaNil.nil ? null : toLatLngList((LuaTable) shape.getTable("locations"));
                // Unusable points give false instead of an error, including a single bad entry
                // among the locations.
                if(latLng == null || latlngList == null || latlngList.size() == 0 || latlngList.contains(null)) {
                    return false;
                }

                // Tolerance is optional; without it, the MapGeometry overloads that take no
                // tolerance are used.
                Double tolerance = null;
                tmp = CommonUtil.convertType(shape.getTable("tolerance"), 1);
                if (tmp != null) {
                    tolerance = (Double) tmp;
                }

                if (type == 0) {
                    if (tolerance != null) {
                        return MapGeometry.isLocationOnPath(latLng, latlngList, false, tolerance);
                    } else {
                        return MapGeometry.isLocationOnPath(latLng, latlngList, false);
                    }
                } else if (type == 1) {
                    // Here arg_error holds the containment result, and the edge test runs only
                    // when the point is not inside.
                    arg_error = MapGeometry.containsLocation(latLng, latlngList, false);
                    if (arg_error) {
                        return true;
                    } else {
                        if (tolerance != null) {
                            return MapGeometry.isLocationOnEdge(latLng, latlngList, false, tolerance);
                        } else {
                            return MapGeometry.isLocationOnEdge(latLng, latlngList, false);
                        }
                    }
                } else if (type == 2) {
                    // A missing radius leaves the result false. Only the first location is used as
                    // the centre, and the test is inclusive: for example, a distance of 99.5 with
                    // radius 100 gives true. Any other type value, such as 3, falls through and
                    // returns false.
                    tmp = CommonUtil.convertType(shape.getTable("radius"), 1);
                    if (tmp != null) {
                        float rad = ((Double) tmp).floatValue();
                        float[] distance = new float[1];
                        Location.distanceBetween(latLng.latitude, latLng.longitude,
                                latlngList.get(0).latitude, latlngList.get(0).longitude, distance);
                        arg_error = distance[0] <= rad;
                    }
                }
            }

        }
        return arg_error;
    }

    @Override
    public Double invoke(Object args[]) {

        // Needs at least two tables; extra arguments are ignored. The float distance in metres is
        // widened to double, and a table that toLatLng rejects throws instead of returning 0.
        Double ret = 0d;
        if((args.length > 1) && (args[0] instanceof LuaTable && (args[1] instanceof LuaTable))) {

            LatLng point1 = toLatLng((LuaTable) args[0]);
            LatLng point2 = toLatLng((LuaTable) args[1]);

            if (point1 == null || point2 == null) {
                throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
            }
            float[] results = new float[1];
            Location.distanceBetween(point1.latitude, point1.longitude,
                    point2.latitude, point2.longitude, results);
            ret =(double) results[0];
        }else
            throw new LuaError(100,"Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");

        return ret;
    }
}
