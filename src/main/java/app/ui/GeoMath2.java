package app.ui;

class GeoMath2 {
	
	static double clamp(double x, double low, double high) {
        return (x < low) ? low : ((x > high) ? high : x);
    }
	
	/**
	 * Example: n=190 in [-180,180) gives -180 + positiveMod(370, 360) = -170.
	 */
	static double wrapToRange(double n, double min, double max) {
        if (min <= n && n < max) return n;
        else return min + positiveMod((n - min), (max - min));
    }
	
	static double positiveMod(double x, double m) {
        // Java % keeps the dividend's sign: -10 % 360 = -10, then (-10+360) % 360 = 350.
        return ((x % m) + m) % m;
    }
    // Returns the y coordinate on a mercator projected map using the given latitude (in
	// radians). The x parameter comes from a lng directly, so it isn't defined here.
	static double mercatorY(double lat) {
	    // lat=0 gives log(tan(pi/4)) = 0; the result diverges as lat approaches ±pi/2.
	    return Math.log(Math.tan(lat * 0.5 + Math.PI / 4.0));
	}
	
	// Essentially an inverse of mercatorY (same transforms, different order)
	static double inverseMercatorY(double y) {
	    return 2.0 * Math.atan(Math.exp(y)) - Math.PI / 2.0;
	}
	
	static double haversine(double x) {
	    double y = Math.sin(x * 0.5);
	    return y * y;
	}

	// Sine of an angle given its haversine
	static double inverseHaversine(double h) {
	    // Uses sin t = 2·sin(t/2)·cos(t/2); the sign is lost, so this is valid for t in [0, pi].
	    return 2.0 * Math.sqrt(h * (1.0 - h));
	}

	// Haversine of an angle given its sine
	static double inverseHaversineCore(double x) {
	    x *= x;
	    // Equals sin²/(2(1+cos)) = (1-cos)/2. This avoids cancellation near 0 and assumes cos ≥ 0.
	    return 0.5 * x / (1.0 + Math.sqrt(1.0 - x));
	}

	static double haversineCombine(double s, double t) {
	    double x = Math.sqrt(s * (1.0 - s));
	    double y = Math.sqrt(t * (1.0 - t));
	    return 2.0 * (x + y - 2.0 * (x * t + y * s));
	}
	
	static double greatCircleHaversine(double lat1, double lat2, double dlng) {
	    // Haversine formula: hav(d) = hav(dlat) + cos(lat1)·cos(lat2)·hav(dlng), all in radians.
	    return haversine(lat1 - lat2) + haversine(dlng) * Math.cos(lat1) * Math.cos(lat2);
	}
}
