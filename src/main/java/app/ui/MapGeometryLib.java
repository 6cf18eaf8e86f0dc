/*
 * Converts script location tables holding lat and lon into LatLng points and uses them for two map
 * queries. One tests whether a location lies on a path, inside or on the edge of a polygon, or
 * within a circle. The other measures the distance in meters between two locations.
 * validateArguments reads the shape type, the test location and the shape table, converts the
 * locations list through toLatLngList, and chooses the test from the type. invoke converts two
 * locations and asks Location.distanceBetween for the distance.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

public class MapGeometryLib extends MapUtils {

    /**
     * Returns null for a null table, for a nil lat or lon, or when either value converts to null.
     * A point is built only when both convert.
     */
    static public LatLng toLatLng(LuaTable location) {
        if (location != null) {
            Object lat = location.getTable("lat");
            Object lon = location.getTable("lon");
            final Object nil = LuaNil.nil;
            if (lat != nil && lon != nil) {
                Double latitude = null;
                Double longitude = null;
                Object val = CommonUtil.convertToType(lat, 1);
                if (val != null)
                    latitude = (Double)val;
                val = CommonUtil.convertToType(lon, 1);
                if (val != null)
                    longitude = (Double)val;
                if (latitude != null && longitude != null) {
                    return new LatLng(latitude, longitude);
                }
            }
        }
        return null;
    }
    
    /**
     * Nil entries are skipped. An entry whose lat or lon fails to convert adds a null element,
     * which validateArguments rejects by returning false.
     */
    static public List<LatLng> toLatLngList(LuaTable locations) {
        if (locations == null)
            return null;
        List<LatLng> list = new ArrayList<LatLng>();
        for (Object loc : locations.list) {
            if (loc != LuaNil.nil) {
                LatLng pt = toLatLng((LuaTable)loc);
                list.add(pt);
            }
        }
        return list;
    }

    /**
     * Checks whether a location lies within a shape.
     * 
     * Arguments : 0 - type information
     *                 '0' for location on path
     *                 '1' for location inside or on the edge of a polygon
     *                 '2' for circle
     *             1 - location for which to test.
     *             2 - {
     *                 locations - list of location objects
     *                 tolerance - number indicating tolerance value
     *                 radius - number indicating the circle radius
     *                 }
     * Return Values :
     *             Boolean value indicating the contains information
     */
    @Override
    public boolean validateArguments(Object[] args) {
        if (args.length < 3)
            throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
        // -1 marks a first argument that did not convert. In that case, or with a non-table
        // location or shape, the type error below is thrown.
        int type = -1;
        LuaTable location = null;
        LuaTable shapeData = null;
        Object val = CommonUtil.convertToType(args[0], 1);
        if (val != null)
            type = ((Double)val).intValue();
        if (args[1] instanceof LuaTable)
            location = (LuaTable)args[1];
        if (args[2] instanceof LuaTable)
            shapeData = (LuaTable)args[2];
        if (type == -1 || location == null || shapeData == null)
            throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
        
        LatLng pt = toLatLng(location);
        List<LatLng> list = null;
        Double tolerance = null;
        val = shapeData.getTable("locations");
        final Object nil = LuaNil.nil;
        // A nil locations entry leaves list null, and the check below then returns false.
        if (val != nil)
            list = toLatLngList((LuaTable)val);
        // A location or locations entry that does not convert, or a missing or empty locations
        // list, gives false rather than an error.
        if (pt == null || list == null || list.size() == 0 || list.contains(null))
            return false;
        // Tolerance is optional. A missing or non-numeric value leaves it null, so the geometry
        // overloads without a tolerance are called.
        val = shapeData.getTable("tolerance");
        val = CommonUtil.convertToType((Object)val, 1);
        if (val != null)
            tolerance = (Double)val;
        
        // A type other than 0, 1 or 2 leaves this false.
        boolean contains = false;
        if (type == 0) {
            if (tolerance != null)
                contains = PolygonGeometry.isLocationOnPath(pt, list, false, tolerance.doubleValue());
            else
                contains = PolygonGeometry.isLocationOnPath(pt, list, false);
        }
        
        else if (type == 1) {
            // The inside test runs first. Only a location outside the polygon falls back to the
            // edge test, so a boundary point still counts as contained.
            contains = PolygonGeometry.containsLocation(pt, list, false);
            if (!contains) {
                if (tolerance != null)
                    contains = PolygonGeometry.isLocationOnEdge(pt, list, false, tolerance.doubleValue());
                else
                    contains = PolygonGeometry.isLocationOnEdge(pt, list, false);
            }
        }
        
        else if (type == 2) {
            // The circle's centre is the first entry of locations, and later entries are ignored.
            // Without a numeric radius, contains stays false. For example, a centre 1000 m away
            // with radius 1500 gives true.
            val = shapeData.getTable("radius");
            val = CommonUtil.convertToType((Object)val, 1);
            if (val != null) {
                float radius = ((Double)val).floatValue();
                float[] results = new float[1];
                Location.distanceBetween(pt.latitude, pt.longitude, list.get(0).latitude, list.get(0).longitude, results);
                contains = results[0] <= radius;
            }
        }
        
        return contains;
    }
    
    /**
     * Calculates the distance between two locations.
     * 
     * Arguments : 0 - first location to calculate
     *             1 - second location to calculate
     * Return Values : Number indicating the distance in 
     *                 meters between two locations
     */
    @Override
    public Double invoke(Object[] args) {
        double meters = 0.0;
        // Both arguments must be tables. A table without a convertible lat or lon is caught by the
        // null check below and raises a type error.
        if (args.length <= 1 || !(args[0] instanceof LuaTable) || !(args[1] instanceof LuaTable))
            throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
        LatLng loc1 = toLatLng((LuaTable)args[0]);
        LatLng loc2 = toLatLng((LuaTable)args[1]);
        if (loc1 == null || loc2 == null)
            throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]. The float is widened to
        // double and boxed on return.
        Location.distanceBetween(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude, results);
        meters = results[0];
        return meters;
    }

}
