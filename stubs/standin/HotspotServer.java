/*
 * Stand-in for the hotspot finder's server: answers GET /hotspots/nearby?lat=&lon=&radius=&max=
 * (optional ssid, provider, companyId) with the hotspots that were placed in it, as JSON
 * {"hotspots": [...]}: those within radius km of the point, of the company when one is given
 * and placed with one, filtered by SSID and provider when asked, nearest first, at most max.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HotspotServer extends StandInServer {
    private static final class Spot {
        final String companyId;
        final JsonObject data;
        final double latitude;
        final double longitude;

        Spot(String companyId, JsonObject data, double latitude, double longitude) {
            this.companyId = companyId;
            this.data = data;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final List<Spot> spots = new ArrayList<>();

    /**
     * companyId null: the hotspot is found for any company.
     */
    public synchronized void addHotspot(String companyId, String uid, String ssid, String siteName, String providerName,
                                        double latitude, double longitude) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("ssid", ssid);
        data.addProperty("siteName", siteName);
        data.addProperty("siteAddress", "");
        data.addProperty("siteType", "");
        data.addProperty("providerName", providerName);
        data.addProperty("latitude", latitude);
        data.addProperty("longitude", longitude);
        spots.add(new Spot(companyId, data, latitude, longitude));
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/hotspots/nearby")) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        double lat;
        double lon;
        double radius;
        int max;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
            radius = Double.parseDouble(query.get("radius"));
            max = Integer.parseInt(query.get("max"));
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain", "lat, lon, radius and max are needed");
            return;
        }
        String company = query.get("companyId");
        String ssid = query.get("ssid");
        String provider = query.get("provider");
        List<JsonObject> found = new ArrayList<>();
        synchronized (this) {
            for (Spot spot : spots) {
                double distance = distanceKm(lat, lon, spot.latitude, spot.longitude);
                if (distance > radius
                        || (company != null && spot.companyId != null && !spot.companyId.equals(company))
                        || (ssid != null && !ssid.equals(spot.data.get("ssid").getAsString()))
                        || (provider != null && !provider.equals(spot.data.get("providerName").getAsString()))) {
                    continue;
                }
                JsonObject item = spot.data.deepCopy();
                item.addProperty("distance", distance);
                found.add(item);
            }
        }
        found.sort(Comparator.comparingDouble(item -> item.get("distance").getAsDouble()));
        JsonArray hotspots = new JsonArray();
        for (int i = 0; i < found.size() && i < max; i++) {
            hotspots.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("hotspots", hotspots);
        respond(exchange, 200, "application/json", answer.toString());
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }
}
