/*
 * Converts a plain AMap route-plan URI into a URI that starts navigation directly, but only when
 * the spoken request reads as an immediate navigation command. `rewrite` checks the source package
 * and the request, then validates the URI's scheme, host, path and parameters strictly. It also
 * checks travel-mode words in the request against the URI's `t` value before it builds the new
 * query string. Any failed check or exception returns null, which tells the caller to keep the
 * original URI.
 */
package io.github.fenterix;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class RouteRewriter {
    static final String AMAP = "com.autonavi.minimap";
    /**
     * This is a whitelist: a parameter key outside this set makes `rewrite` return null.
     */
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList("sourceApplication", "dlat",
            "dlon", "dname", "dev", "t", "did", "sid", "slat", "slon", "sname", "vian", "vialons",
            "vialats", "vianames", "rideType"));

    // Turns a plain AMap route-plan URI into a direct navigation URI, or returns null to keep the original.
    static String rewrite(String sourcePackage, String original, String request) {
        if (!AMAP.equals(sourcePackage) || original == null || original.length() > 16_384 || !navigationRequest(request)) return null;
        try {
            // Raw spaces are escaped because `java.net.URI` rejects them and would throw.
            URI uri = new URI(original.replace(" ", "%20"));
            if (!("amapuri".equalsIgnoreCase(uri.getScheme()) || "androidamap".equalsIgnoreCase(uri.getScheme())) || !"route".equalsIgnoreCase(uri.getHost()) || (!"/plan/".equals(uri.getPath()) && !"/plan".equals(uri.getPath())) || uri.getRawUserInfo() != null || uri.getPort() != -1 || uri.getRawFragment() != null) return null;
            // `parameters` throws on a missing query, a malformed pair or a duplicate key, and the
            // catch below turns that into null.
            Map<String, String> p = parameters(uri.getRawQuery());
            // `sourceApplication` is required. No start point or via points are allowed, `vian`
            // must be empty or "0", `dev` must be 0 or 1, `dlat` must be within ±90 and `dlon`
            // within ±180. For example, dlat=39.9 passes and dlat=95 fails.
            if (!KNOWN.containsAll(p.keySet()) || empty(p.get("sourceApplication")) || !empty(p.get("sid")) || !empty(p.get("slat")) || !empty(p.get("slon")) || !empty(p.get("sname")) || !empty(p.get("vialons")) || !empty(p.get("vialats")) || !empty(p.get("vianames")) || !(empty(p.get("vian")) || "0".equals(p.get("vian"))) || !coordinate(p.get("dlat"), 90) || !coordinate(p.get("dlon"), 180) || !("0".equals(p.get("dev")) || "1".equals(p.get("dev")))) return null;
            String t = p.get("t");
            // Only `t` values 0, 2 and 3 are accepted; below they map to driving, walking and
            // riding. `rideType` is allowed only with 3.
            if (!("0".equals(t) || "2".equals(t) || "3".equals(t)) || (!"3".equals(t) && !empty(p.get("rideType")))) return null;
            String nq = normalize(request);
            boolean walk = contains(nq, "步行", "走路", "走着", "walk");
            boolean cycle = contains(nq, "骑", "自行车", "电动车", "单车", "cycle", "bike");
            boolean drive = contains(nq, "开车", "驾车", "自驾", "drive", "driving");
            // Transit or taxi words, a mode word that disagrees with `t`, or two different modes
            // all return null. For example, "骑车去公园" with t=0 sets `cycle`, and since `t` is not 3
            // the result is null.
            if (contains(nq, "公交", "地铁", "火车", "高铁", "打车", "出租车", "taxi", "transit") || (walk && !"2".equals(t)) || (cycle && !"3".equals(t)) || (drive && !"0".equals(t)) || (walk && cycle) || (walk && drive) || (cycle && drive)) return null;
            LinkedHashMap<String, String> q = new LinkedHashMap<>();
            String target;
            if ("0".equals(t)) {
                target = "androidamap://navi";
            } else {
                target = "amapuri://openFeature";
                q.put("featureName", "2".equals(t) ? "OnFootNavi" : "OnRideNavi");
                if ("3".equals(t)) {
                    String ride = p.get("rideType");
                    // Without a `rideType`, e-bike words in the request choose "elebike" and
                    // anything else gets "bike"; a supplied value must be one of those two.
                    if (empty(ride)) ride = contains(nq, "电动车", "电瓶车", "电动自行车") ? "elebike" : "bike";
                    if (!("bike".equals(ride) || "elebike".equals(ride))) return null;
                    q.put("rideType", ride);
                }
            }
            q.put("sourceApplication", p.get("sourceApplication"));
            q.put("lat", p.get("dlat"));
            q.put("lon", p.get("dlon"));
            q.put("dev", p.get("dev"));
            if (!empty(p.get("dname"))) q.put("poiname", p.get("dname"));
            if (!empty(p.get("did"))) {
                // A destination POI id is carried over only for driving; with any other mode it
                // returns null.
                if (!"0".equals(t)) return null;
                q.put("poiid", p.get("did"));
            }
            if ("0".equals(t)) q.put("style", "0");
            StringBuilder out = new StringBuilder(target).append('?');
            for (Map.Entry<String, String> e : q.entrySet()) {
                // The first pair follows the '?' directly; every later pair is preceded by '&'.
                if (out.charAt(out.length() - 1) != '?') out.append('&');
                out.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            return out.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns false for null or blank input, and for requests containing any listed word for
     * cancelling, planning, looking up routes, distance or time, scheduling or previewing.
     * Matching uses the normalized text.
     */
    static boolean navigationRequest(String request) {
        if (request == null || request.trim().isEmpty()) return false;
        String q = normalize(request);
        return !contains(q, "不要", "不用", "别导航", "取消", "停止", "退出", "关闭", "结束导航",
                "规划", "计划", "查询", "查一下", "查查", "查路线", "查路", "看看", "看一下", "查看",
                "怎么走", "如何去", "如何到", "路线", "路程", "路况", "堵车", "多远", "多久", "几公里",
                "几分钟", "多少时间", "多少公里", "明天", "后天", "下周", "提醒", "定时", "预约",
                "模拟", "演示", "预览", "route", "plan", "preview", "cancel", "don't", "do not",
                "how far", "how long", "tomorrow");
    }

    private static String normalize(String value) {
        // "Walk Home" becomes "walkhome", so matching ignores case and all whitespace.
        return value.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    private static boolean contains(String value, String... needles) {
        // This is a plain substring test, so a needle also matches inside a longer word.
        for (String needle : needles) if (value.contains(needle)) return true;
        return false;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean coordinate(String value, double max) {
        // Only plain decimals with an optional leading minus pass the regex; exponents and a plus
        // sign are rejected. For example, "-33.5" with max 90 passes and "181" with max 180 fails.
        if (value == null || !value.matches("-?[0-9]+(?:\\.[0-9]+)?")) return false;
        double real = Double.parseDouble(value);
        return !Double.isNaN(real) && !Double.isInfinite(real) && Math.abs(real) <= max;
    }

    private static Map<String, String> parameters(String raw) throws Exception {
        if (raw == null) throw new IllegalArgumentException("missing query");
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // The limit of -1 keeps empty pieces, so "a=1&" yields an empty pair that fails the
        // divider check and throws.
        for (String pair : raw.split("&", -1)) {
            int divider = pair.indexOf('=');
            // A divider below 1 rejects both a pair with no '=' and an empty key such as "=x".
            if (divider < 1) throw new IllegalArgumentException("invalid query parameter");
            String key = URLDecoder.decode(pair.substring(0, divider), "UTF-8");
            // Duplicates are detected after decoding, so "t=0&%74=2" is rejected.
            if (result.put(key, URLDecoder.decode(pair.substring(divider + 1), "UTF-8")) != null) throw new IllegalArgumentException("duplicate parameter");
        }
        return result;
    }

    private static String encode(String value) throws Exception {
        // `URLEncoder` encodes spaces as '+' and a literal plus as %2B, so this replacement
        // changes only spaces, turning them into %20.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
}
