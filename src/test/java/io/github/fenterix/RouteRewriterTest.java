/*
 * Exercises RouteRewriter.rewrite with a package name, a route-plan URI and the user's request
 * text. The call returns the replacement URI, or null to keep the original. In the expected
 * results, each accepted travel mode t maps to its own navigation URI when the request agrees with
 * it. Null comes back when the request is missing, not immediate, or for another mode, when the
 * package is not AMap, or when the URI fails any check.
 */
package io.github.fenterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RouteRewriterTest {
    /**
     * PLAN ends at "t=", so each case appends the mode and any extra pairs. The space in dname
     * comes out as poiname=West%20Gate.
     */
    private static final String PLAN = "amapuri://route/plan/?sourceApplication=voice&dlat=39.9&dlon=116.4&dname=West Gate&dev=0&t=";

    private static String rewrite(String uri, String request) {
        return RouteRewriter.rewrite(RouteRewriter.AMAP, uri, request);
    }

    @Test
    public void eachModeBecomesDirectNavigation() {
        // For t=0, did=B0 is carried over as poiid=B0 and style=0 is added.
        assertEquals("androidamap://navi?sourceApplication=voice&lat=39.9&lon=116.4&dev=0&poiname=West%20Gate&poiid=B0&style=0",
                rewrite(PLAN + "0&did=B0", "导航去西门"));
        assertEquals("amapuri://openFeature?featureName=OnFootNavi&sourceApplication=voice&lat=39.9&lon=116.4&dev=0&poiname=West%20Gate",
                rewrite(PLAN + "2", "步行去西门"));
        // For t=3, rideType comes from the request: the e-bike wording gives elebike, while plain
        // cycling gives bike.
        assertEquals("amapuri://openFeature?featureName=OnRideNavi&rideType=elebike&sourceApplication=voice&lat=39.9&lon=116.4&dev=0&poiname=West%20Gate",
                rewrite(PLAN + "3", "骑电动车去西门"));
        assertEquals("amapuri://openFeature?featureName=OnRideNavi&rideType=bike&sourceApplication=voice&lat=39.9&lon=116.4&dev=0&poiname=West%20Gate",
                rewrite(PLAN + "3", "Cycle to West Gate"));
    }

    @Test
    public void requestThatIsNoImmediateCommandOrDisagreesWithModeIsKept() {
        assertNull(rewrite(PLAN + "0", null));
        assertNull(rewrite(PLAN + "0", "明天导航去西门"));
        assertNull(rewrite(PLAN + "0", "Preview the way to West Gate"));
        // A transit request against a driving plan gives null rather than a driving navigation.
        assertNull(rewrite(PLAN + "0", "坐地铁去西门"));
        assertNull(rewrite(PLAN + "0", "骑车去西门"));
        // A request naming two modes is rejected even though one of them matches t=2.
        assertNull(rewrite(PLAN + "2", "开车步行去西门"));
        assertNull(RouteRewriter.rewrite("com.example.maps", PLAN + "0", "导航去西门"));
    }

    @Test
    public void uriThatFailsACheckIsKept() {
        // Each URI fails one check. The failures are a wrong scheme, a fragment, no query, start
        // coordinates, waypoints, unknown or percent-encoded keys, and an empty pair. The rest are
        // t=1, did or rideType in the wrong mode, an out-of-range or exponent latitude, dev=2, and
        // a missing sourceApplication.
        String[] failing = {
            "https://route/plan/?sourceApplication=voice&dlat=39.9&dlon=116.4&dev=0&t=0",
            "amapuri://route/plan/?sourceApplication=voice&dlat=39.9&dlon=116.4&dev=0&t=0#x",
            "amapuri://route/plan/",
            PLAN + "0&slat=40.0",
            PLAN + "0&vian=1",
            PLAN + "0&extra=1",
            PLAN + "0&%74=2",
            PLAN + "0&",
            PLAN + "1",
            PLAN + "2&did=B0",
            PLAN + "2&rideType=bike",
            PLAN + "3&rideType=car",
            "amapuri://route/plan/?sourceApplication=voice&dlat=95&dlon=116.4&dev=0&t=0",
            "amapuri://route/plan/?sourceApplication=voice&dlat=1e1&dlon=116.4&dev=0&t=0",
            "amapuri://route/plan/?sourceApplication=voice&dlat=39.9&dlon=116.4&dev=2&t=0",
            "amapuri://route/plan/?dlat=39.9&dlon=116.4&dev=0&t=0",
        };
        // The URI is the assertion message, so a failure names the input that was wrongly
        // rewritten.
        for (String uri : failing) assertNull(uri, rewrite(uri, "导航去西门"));
    }
}
