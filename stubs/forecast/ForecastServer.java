/*
 * Stand-in for the daily forecast web service that FetchWeatherService calls (a server no machine
 * here can reach). It answers GET /data/2.5/forecast/daily?lat=..&lon=..&cnt=.. with the JSON the
 * service parses: the nearest place of a small table, and cnt daily entries worked out from that
 * place and the day. Run alone: java stubs/forecast/ForecastServer.java PORT
 */
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class ForecastServer {

    /** Name, country, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"Warszawa", "PL", 52.23, 21.01}, {"Kraków", "PL", 50.06, 19.94},
            {"Gdańsk", "PL", 54.35, 18.65}, {"Wrocław", "PL", 51.11, 17.03},
            {"Poznań", "PL", 52.41, 16.93}, {"Łódź", "PL", 51.76, 19.46},
            {"Szczecin", "PL", 53.43, 14.55}, {"Lublin", "PL", 51.25, 22.57},
            {"Białystok", "PL", 53.13, 23.16}, {"Katowice", "PL", 50.26, 19.02},
            {"Berlin", "DE", 52.52, 13.40}, {"Praha", "CZ", 50.08, 14.44},
            {"Vilnius", "LT", 54.69, 25.28}, {"London", "GB", 51.51, -0.13},
    };

    /** Weather condition ids with their Polish descriptions. */
    private static final Object[][] CONDITIONS = {
            {800, "bezchmurnie"}, {801, "lekkie zachmurzenie"}, {802, "rozproszone chmury"},
            {803, "pochmurno z przejaśnieniami"}, {804, "zachmurzenie całkowite"},
            {500, "słabe opady deszczu"}, {501, "umiarkowane opady deszczu"},
            {502, "intensywne opady deszczu"}, {300, "mżawka"}, {211, "burza"},
            {600, "słabe opady śniegu"}, {701, "mgła"},
    };

    private ForecastServer() {
    }

    /** Serves on the loopback address at the given port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/forecast/daily", ForecastServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("forecast stand-in on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            int cnt = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 7;
            body = forecast(lat, lon, cnt, LocalDate.now());
        } catch (NumberFormatException | NullPointerException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Any coordinates, even far off, snap to one of the fourteen fixed places by a flattened
     * squared distance; the public service names the place at the given coordinates instead of the
     * nearest of a short list.
     */
    static Object[] nearest(double lat, double lon) {
        Object[] best = PLACES[0];
        double bestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = (Double) place[2] - lat;
            double dLon = ((Double) place[3] - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /**
     * Every figure comes from the seeded generator below, so the reply is made up and repeats per
     * place and day, unlike the public service, which returns actual forecasts.
     */
    static String forecast(double lat, double lon, int cnt, LocalDate today) {
        Object[] place = nearest(lat, lon);
        double placeLat = (Double) place[2];
        StringBuilder json = new StringBuilder();
        json.append(String.format(Locale.ROOT,
                "{\"city\":{\"name\":\"%s\",\"country\":\"%s\",\"coord\":{\"lat\":%.2f,\"lon\":%.2f}},"
                        + "\"cod\":\"200\",\"cnt\":%d,\"list\":[",
                place[0], place[1], placeLat, (Double) place[3], cnt));
        for (int i = 0; i < cnt; i++) {
            LocalDate day = today.plusDays(i);
            // The same place and day always give the same weather.
            Random random = new Random(place[0].hashCode() * 31L + day.toEpochDay());
            // Coldest in mid January, colder further north.
            double season = -Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0);
            double mean = 9 + 10 * season - (placeLat - 50) * 0.6 + random.nextGaussian() * 3;
            double min = mean - 2 - random.nextDouble() * 3;
            double max = mean + 2 + random.nextDouble() * 3;
            Object[] condition = CONDITIONS[random.nextInt(CONDITIONS.length)];
            int id = (Integer) condition[0];
            // Rain and drizzle fall as snow in a freezing day, and snow as rain in a warm one.
            if ((id < 600 && id >= 300 && max < 1) || (id == 600 && min > 2)) {
                condition = CONDITIONS[id == 600 ? 5 : 10];
                id = (Integer) condition[0];
            }
            boolean wet = id < 700;
            double clouds = id == 800 ? 0 : id == 801 ? 20 : id == 802 ? 45 : 75 + random.nextInt(26);
            json.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f},"
                            + "\"pressure\":%.2f,\"humidity\":%d,"
                            + "\"weather\":[{\"id\":%d,\"description\":\"%s\"}],"
                            + "\"speed\":%.2f,\"deg\":%d,\"clouds\":%.0f%s}",
                    day.toEpochDay() * 86400 + 43200, mean, min, max,
                    1013 + random.nextGaussian() * 8, 55 + random.nextInt(wet ? 45 : 30),
                    id, condition[1], 1 + random.nextDouble() * 8, random.nextInt(360), clouds,
                    wet ? String.format(Locale.ROOT, ",\"rain\":%.1f", 0.5 + random.nextDouble() * 10)
                            : ""));
        }
        return json.append("]}").toString();
    }

}
