package app.ui;

import static java.lang.Math.*;

/**
 * 地理空间友好的数学函数。
 */
public class GeoMath {

    /**
     * 计算在 {@code lat1,lng1} 和 {@code lat2,lng2} 之间的大圆上，
     * 与给定经度 {@code lng3} 对应的纬度的正切值。
     *
     * @param lat1 起始点纬度（弧度）
     * @param lat2 结束点纬度（弧度）
     * @param lng2 起始点与结束点之间的经度差（弧度）
     * @param lng3 起始点与目标点之间的经度差（弧度）
     * @return 计算出的纬度的正切值
     */
    private static double tanLatitudeAt(double lat1, double lat2, double lng2, double lng3) {
        // Interpolates tan(latitude) along the great circle, weighted by the sines of the
        // longitude offsets. The caller's earlier checks keep lng2 away from 0 and -PI, so the
        // divisor sin(lng2) is never exactly zero there.
        double sin1 = sin(lng2 - lng3);
        double sin2 = sin(lng3);
        double sin3 = sin(lng2);
        return (tan(lat1) * sin1 + tan(lat2) * sin2) / sin3;
    }

    /**
     * 计算在 {@code lat1,lng1} 和 {@code lat2,lng2} 之间的线段上，
     * 与给定经度 {@code lng3} 对应的 Mercator Y 坐标。
     *
     * @param lat1 起始点纬度（弧度）
     * @param lat2 结束点纬度（弧度）
     * @param lng2 起始点与结束点之间的经度差（弧度）
     * @param lng3 起始点与目标点之间的经度差（弧度）
     * @return 计算出的 Mercator Y 坐标
     */
    private static double linearLatitudeAt(double lat1, double lat2, double lng2, double lng3) {
        // Interpolates Mercator Y linearly in longitude. For example, lng3 = lng2 / 2 gives the
        // mean of the two endpoint Y values.
        double sin1 = mercatorY(lat1);
        double sin2 = mercatorY(lat2);
        double div = lng2;
        return (sin1 * (lng2 - lng3) + sin2 * lng3) / div;
    }

    /**
     * 判断一个点（纬度和经度）是否位于线段“上方”。
     *
     * <p>目标经度不在两个端点之间、目标点位于南极、任一端点纬度为 +/-90 度，
     * 或者 {@code lng2} 不大于 -PI 时，都返回 false。</p>
     *
     * @param lat1 起始点纬度（弧度）
     * @param lat2 结束点纬度（弧度）
     * @param lng2 起始点与结束点之间的经度差（弧度，在 +/-PI 范围内）
     * @param lat3 目标点的纬度（弧度）
     * @param lng3 起始点与目标点之间的经度差（弧度，在 +/-PI 范围内）
     * @param geodesic 如果为 true，则基于大圆进行比较。如果为 false，则基于 Mercator 坐标下的直线进行比较。
     * @return 当 {@code lat3,lng3} 位于线段上方时返回 true，否则返回 false。
     */
    public static boolean isLatitudeAboveSegment(double lat1, double lat2, double lng2, double lat3, double lng3, boolean geodesic) {
        // lng3 must lie strictly between 0 and lng2 on the same side. When lng2 is 0, every lng3
        // returns false here, so the divisions by lng2 below never see zero.
        if ((lng3 >= 0 && lng3 >= lng2) || (lng3 < 0 && lng3 < lng2)) {
            // 该点不在两个端点之间。
            return false;
        }

        if (lat3 <= -PI / 2) {
            // 排除南极
            return false;
        }

        // tan and Mercator Y are infinite at the poles, so endpoints there are rejected before
        // either is computed.
        if (lat1 <= -PI / 2 || lat2 <= -PI / 2 || lat1 >= PI / 2 || lat2 >= PI / 2) {
            // 端点处不允许为南极或北极。
            return false;
        }

        if (lng2 <= -PI) {
            return false;
        }

        // This is a cheap interpolation of plain latitude. For example, lat1 = 0, lat2 = 0.2, lng2
        // = 0.4 and lng3 = 0.1 give (0 * 0.3 + 0.2 * 0.1) / 0.4 = 0.05.
        double linearLat = (lat1 * (lng2 - lng3) + lat2 * lng3) / lng2;
        // These two shortcuts skip the trigonometric test. They rely on the exact curve lying
        // poleward of the linear latitude when both ends are in one hemisphere.
        if (lat1 >= 0 && lat2 >= 0 && lat3 < linearLat) {
            // 两个端点都在北半球，并且该点在线段下方
            return false;
        }

        if (lat1 <= 0 && lat2 <= 0 && lat3 >= linearLat) {
            // 两个端点都在南半球，并且该点在线段上方
            return true;
        }

        if (lat3 >= PI / 2) {
            // 目标点位于北极。
            return true;
        }

        boolean isAbove;
        // tan and Mercator Y both increase over (-PI/2, PI/2), so comparing them keeps the order
        // of the latitudes.
        if (geodesic) {
            isAbove = tan(lat3) >= tanLatitudeAt(lat1, lat2, lng2, lng3);
        } else {
            isAbove = mercatorY(lat3) >= linearLatitudeAt(lat1, lat2, lng2, lng3);
        }
        return isAbove;
    }

    // 计算点 3 相对线段 1-2 方向的方位角差的正弦值；分母不大于 0 时返回 1。
    private static double crossTrackSine(
            double lat1, double lng1, double lat2, double lng2, double lat3, double lng3) {
        // If either direction vector has zero length, for example when point 3 equals point 1, the
        // result is 1 rather than a division by zero.
        double sinLat1 = sin(lat1);
        double cosLat2 = cos(lat2);
        double cosLat3 = cos(lat3);
        double deltaLat13 = lat3 - lat1;
        double deltaLng13 = lng3 - lng1;
        double deltaLat12 = lat2 - lat1;
        double deltaLng12 = lng2 - lng1;
        double a = sin(deltaLng13) * cosLat3;
        double b = sin(deltaLng12) * cosLat2;
        double c = sin(deltaLat13) + 2.0 * sinLat1 * cosLat3 * haversine(deltaLng13);
        double d = sin(deltaLat12) + 2.0 * sinLat1 * cosLat2 * haversine(deltaLng12);
        double cross = a * d - b * c;
        double dot = a * a + c * c;
        double dot12 = b * b + d * d;
        double denom = sqrt(dot * dot12);
        return denom <= 0 ? 1 : cross / denom;
    }

    /**
     * 在指定纬度和经度下，如果一个点位于大圆线段的指定公差范围内，则返回 true。
     *
     * @param lat1 起始点纬度（弧度）
     * @param lng1 起始点经度（弧度）
     * @param lat2 结束点纬度（弧度）
     * @param lng2 结束点经度（弧度）
     * @param lat3 目标点纬度（弧度）
     * @param lng3 目标点经度（弧度）
     * @param havTolerance 与线段之间的公差（以半正矢值表示）。
     * @return 当 {@code lat3,lng3} 与线段的距离在公差之内时返回 true，否则返回 false。
     */
    public static boolean isNearGreatCircleSegment(double lat1, double lng1,
                                                   double lat2, double lng2, double lat3, double lng3, double havTolerance) {

        // The endpoint distances are computed first because they also feed the cross-track and
        // along-track steps below.
        double havDist13 = greatCircleHaversine(lat1, lat3, lng1 - lng3);
        if (havDist13 <= havTolerance) {
            // 端点 1 已经足够近。
            return true;
        }

        double havDist23 = greatCircleHaversine(lat2, lat3, lng2 - lng3);
        if (havDist23 <= havTolerance) {
            // 端点 2 已经足够近。
            return true;
        }

        double sinBearing23 = crossTrackSine(lat1, lng1, lat2, lng2, lat3, lng3);
        double sinDist13 = inverseHaversine(havDist13);
        // The cross-track distance comes from sin(distance 1-3) times the sine of the bearing
        // difference.
        double havCrossTrack = inverseHaversineCore(sinDist13 * sinBearing23);

        if (havCrossTrack > havTolerance) {
            // 到大圆的交叉轨道距离超出公差。
            return false;
        }

        // 交叉轨道距离在公差之内；接下来检查该点是否位于两个端点之间。

        double havDist12 = greatCircleHaversine(lat1, lat2, lng1 - lng2);
        // This combines the cross-track and segment lengths in haversine form. A point farther
        // than this from either end lies past the other end.
        double havT = havCrossTrack * (1.0 - 2.0 * havDist12) + havDist12;

        if (havDist13 > havT || havDist23 > havT) {
            // 该点在两个端点之一之外。
            return false;
        }

        if (havDist12 < 0.74) {
            // 端点间距离较小时，上面的检查已足够。
            return true;
        }

        // 1 - 2 * hav(x) equals cos(x), so this is the cosine of the cross-track distance.
        double cosCrossTrackTerm = 1.0 - 2.0 * havCrossTrack;
        double havAlongTrack13 = (havDist13 - havCrossTrack) / cosCrossTrackTerm;
        double havAlongTrack23 = (havDist23 - havCrossTrack) / cosCrossTrackTerm;
        double sinSumAlongTrack = haversineCombine(havAlongTrack13, havAlongTrack23);
        return sinSumAlongTrack > 0;
    }
	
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
