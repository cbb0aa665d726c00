// Replacement for the servers the app calls, which cannot be had here: the transit API (arrivals,
// service alerts, fares, time, vehicles), the app server (data version), the transit app server
// (route and stop download, more-information page), the analytics server and Google's Directions API.
// Everything is computed from the network in stubs/server/data and from the request.
//
// Run: java stubs/server/TransitServer.java [port]    (default port 80, on 127.0.0.1)
//   -Ddata.dir=<dir>         data folder (default stubs/server/data)
//   -Dapi.key=<key>          the transit API's key; other keys are refused (default YOUR_API_KEY)
//   -Drecords.file=<file>    analytics records are appended here (or env TRANSIT_RECORDS;
//                            default /tmp/transit-records.txt); GET /busapp/records lists them.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransitServer {

    static final long HEADWAY = 15 * 60000L;     // ms between buses of one route and direction
    static final long PHASE_STEP = 4 * 60000L;   // start offset between route-directions
    static final double BUS_SPEED = 5.0;         // m/s along the route's stops
    static final double WALK_SPEED = 1.3;        // m/s
    static final int FLEET = 100;                // vehicle numbers per route-direction
    static final ZoneId ZONE = ZoneId.of("America/Detroit");
    static final DateTimeFormatter ALERT_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");
    static final DateTimeFormatter BUS_TIME = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");
    static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    record Stop(String id, String name, double lat, double lon) {}

    record Place(double lat, double lon, String address) {}

    /** One route in one direction: its stops in order and the distance of each from the first. */
    static class RouteDir {
        String[] route;  // rt, rtnum, rtnm
        String dir;
        List<Stop> stops = new ArrayList<>();
        double[] at;
        int index;
        long phase;
    }

    static final String API_KEY = System.getProperty("api.key", "YOUR_API_KEY");
    static Path dataDir;
    static Path recordsFile;
    static final List<String> records = Collections.synchronizedList(new ArrayList<>());
    static final List<String[]> routes = new ArrayList<>();
    static final Map<String, List<String>> dirs = new LinkedHashMap<>();
    static List<String> stopLines;
    static final List<RouteDir> routeDirs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        dataDir = Path.of(System.getProperty("data.dir", "stubs/server/data"));
        String env = System.getenv("TRANSIT_RECORDS");
        recordsFile = Path.of(System.getProperty("records.file", env != null ? env : "/tmp/transit-records.txt"));
        loadNetwork();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", TransitServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("TransitServer on port " + port + ", data " + dataDir.toAbsolutePath()
                + ", records " + recordsFile);
    }

    /** Data lines of a data file, without blank and '#' comment lines. */
    static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(dataDir.resolve(name))) {
            if (!l.isBlank() && !l.startsWith("#")) {
                out.add(l.strip());
            }
        }
        return out;
    }

    static void loadNetwork() throws IOException {
        for (String l : lines("routes")) {
            routes.add(l.split(","));
        }
        for (String l : lines("routedir")) {
            String[] d = l.split(",");
            dirs.computeIfAbsent(d[0], k -> new ArrayList<>()).add(d[1]);
        }
        stopLines = lines("routestops");
        Map<String, List<String[]>> grouped = new HashMap<>();
        for (String l : stopLines) {
            String[] s = l.split(",");
            grouped.computeIfAbsent(s[6] + "," + s[7], k -> new ArrayList<>()).add(s);
        }
        for (String[] r : routes) {
            for (String dir : dirs.getOrDefault(r[0], List.of())) {
                List<String[]> ss = grouped.getOrDefault(r[0] + "," + dir, new ArrayList<>());
                ss.sort(Comparator.comparingInt(s -> Integer.parseInt(s[0])));
                RouteDir rd = new RouteDir();
                rd.route = r;
                rd.dir = dir;
                rd.index = routeDirs.size();
                rd.phase = rd.index * PHASE_STEP;
                rd.at = new double[ss.size()];
                for (String[] s : ss) {
                    Stop st = new Stop(s[1], s[2], Double.parseDouble(s[3]), Double.parseDouble(s[4]));
                    int i = rd.stops.size();
                    if (i > 0) {
                        Stop prev = rd.stops.get(i - 1);
                        rd.at[i] = rd.at[i - 1] + metres(prev.lat, prev.lon, st.lat, st.lon);
                    }
                    rd.stops.add(st);
                }
                if (!rd.stops.isEmpty()) {
                    routeDirs.add(rd);
                }
            }
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(rawQuery);
            String api = "/api/api/where/";
            String process = q.getOrDefault("process", "");
            if (path.startsWith(api) && !API_KEY.equals(q.get("key"))) {
                send(ex, 401, "text/plain", "Invalid key");
            } else if (path.startsWith(api + "arrivals-and-departures-for-stop/") && path.endsWith(".xml")) {
                String stopId = path.substring((api + "arrivals-and-departures-for-stop/").length(), path.length() - 4);
                send(ex, 200, "text/xml", arrivals(stopId, minutes(q, "minutesBefore", 0), minutes(q, "minutesAfter", 35)));
            } else if (path.equals(api + "rtservicealerts.xml")) {
                send(ex, 200, "text/xml", alerts());
            } else if (path.startsWith(api) && FARES.containsKey(path.substring(api.length()))) {
                String[] f = FARES.get(path.substring(api.length()));
                send(ex, 200, "text/xml", xml(el(f[1], fares().getProperty(f[0], ""))));
            } else if (path.equals(api + "rttime")) {
                send(ex, 200, "text/xml", xml(el("tm", BUS_TIME.format(Instant.now().atZone(ZONE)))));
            } else if (path.equals(api + "rtvehicles.xml")) {
                send(ex, 200, "text/xml", vehicles(q.getOrDefault("vehicleid", "")));
            } else if (path.equals("/mobile/clientRequest") && process.equals("6")) {
                send(ex, 200, "text/xml", xml(el("versionId", lines("version.txt").get(0))));
            } else if (path.equals("/busapp/clientRequest") && process.equals("10")) {
                send(ex, 200, "text/plain", network());
            } else if (path.equals("/busapp/clientRequest") && process.equals("12")) {
                send(ex, 200, "text/html", moreInformation());
            } else if (path.equals("/busapp/clientRequest") || path.equals("/busapp/broadcastMessage")) {
                record(ex, path, q);
                send(ex, 200, "text/plain", "OK");
            } else if (path.equals("/busapp/records")) {
                synchronized (records) {
                    send(ex, 200, "text/plain", records.isEmpty() ? "" : String.join("\n", records) + "\n");
                }
            } else if (path.equals("/maps/api/directions/json")) {
                send(ex, 200, "application/json", directions(q));
            } else {
                send(ex, 404, "text/plain", "Not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static final Map<String, String[]> FARES = Map.of(
            "rtfare.xml", new String[] {"fare", "Fare"},
            "rtmpgavg.xml", new String[] {"mpgAvg", "MPG"},
            "rtfuelavg.xml", new String[] {"fuelAvg", "Average"},
            "RTReimbursement.xml", new String[] {"reimbursement", "Reimbursement"});

    static Properties fares() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dataDir.resolve("fares"))) {
            p.load(r);
        }
        return p;
    }

    // ---- schedule: bus k of a route-direction leaves its first stop at phase + k * HEADWAY ----

    static long arrivalAt(RouteDir rd, long k, int i) {
        // Arrival times come from this fixed timetable, not from live vehicle tracking: bus k
        // reaches stop i at phase + k × 15 min + (distance from the first stop) / 5 m/s. For
        // example, route-direction index 2 (phase 8 min) reaches a stop 3000 m along 10 min after
        // leaving, so its buses are due there at 3, 18, 33 and 48 minutes past each hour.
        return rd.phase + k * HEADWAY + Math.round(rd.at[i] / BUS_SPEED * 1000);
    }

    static String vehicleId(RouteDir rd, long k) {
        return String.valueOf(1000 + rd.index * FLEET + Math.floorMod(k, FLEET));
    }

    /** Where bus k is at time t: waiting at the first stop, between two stops, or at the last. */
    static double[] position(RouteDir rd, long k, long t) {
        int last = rd.stops.size() - 1;
        double m = Math.max(0, Math.min(rd.at[last], (t - rd.phase - k * HEADWAY) / 1000.0 * BUS_SPEED));
        int i = 0;
        while (i < last - 1 && rd.at[i + 1] < m) {
            i++;
        }
        Stop a = rd.stops.get(i);
        if (last == 0) {
            return new double[] {a.lat, a.lon};
        }
        Stop b = rd.stops.get(i + 1);
        double span = rd.at[i + 1] - rd.at[i];
        double f = span <= 0 ? 0 : Math.min(1, (m - rd.at[i]) / span);
        return new double[] {a.lat + f * (b.lat - a.lat), a.lon + f * (b.lon - a.lon)};
    }

    static String arrivals(String stopId, long before, long after) {
        long now = System.currentTimeMillis();
        List<Object[]> due = new ArrayList<>();
        for (RouteDir rd : routeDirs) {
            for (int i = 0; i < rd.stops.size(); i++) {
                if (!rd.stops.get(i).id.equals(stopId)) {
                    continue;
                }
                long k = Math.floorDiv(now - before - arrivalAt(rd, 0, i), HEADWAY);
                for (; arrivalAt(rd, k, i) <= now + after; k++) {
                    long t = arrivalAt(rd, k, i);
                    if (t < now - before) {
                        continue;
                    }
                    double[] pos = position(rd, k, now);
                    due.add(new Object[] {t, "<arrivalAndDeparture>" + el("routeId", rd.route[0])
                            + el("routeShortName", rd.route[1]) + el("stopId", stopId) + el("vehicleId", vehicleId(rd, k))
                            + el("predictedArrivalTime", t) + el("lat", pos[0]) + el("lon", pos[1])
                            + "</arrivalAndDeparture>"});
                }
            }
        }
        due.sort(Comparator.comparingLong(a -> (Long) a[0]));
        StringBuilder sb = new StringBuilder();
        for (Object[] a : due) {
            sb.append(a[1]);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><version>2</version><code>200</code>"
                + el("currentTime", now) + "<text>OK</text><data><entry>" + el("stopId", stopId)
                + "<arrivalsAndDepartures>" + sb + "</arrivalsAndDepartures></entry></data></response>";
    }

    static String vehicles(String vehicleId) {
        long now = System.currentTimeMillis();
        long then = now - 30000;
        String stamp = BUS_TIME.format(Instant.ofEpochMilli(now).atZone(ZONE));
        String lastStamp = BUS_TIME.format(Instant.ofEpochMilli(then).atZone(ZONE));
        StringBuilder sb = new StringBuilder();
        for (RouteDir rd : routeDirs) {
            long runTime = arrivalAt(rd, 0, rd.stops.size() - 1) - rd.phase;
            // the buses on the road now: left the first stop and not yet at the last
            for (long k = Math.floorDiv(now - rd.phase - runTime + HEADWAY - 1, HEADWAY); rd.phase + k * HEADWAY <= now; k++) {
                String id = vehicleId(rd, k);
                if (!vehicleId.isEmpty() && !vehicleId.equals(id)) {
                    continue;
                }
                // Positions are not reported by buses but interpolated along straight lines
                // between stops from the same timetable. Speed is the straight distance moved over
                // the last 30 s, in m/s, times 2.23694, which turns it into miles per hour.
                double[] cur = position(rd, k, now);
                double[] prev = position(rd, k, then);
                double speed = metres(prev[0], prev[1], cur[0], cur[1]) / 30.0 * 2.23694;
                sb.append("<RTVehicle>").append(el("VehicleId", id)).append(el("RouteId", rd.route[0]))
                        .append(el("RouteNum", rd.route[1])).append(el("Speed", Math.round(speed)))
                        .append(el("CurrentLat", cur[0])).append(el("CurrentLon", cur[1]))
                        .append(el("LastLat", prev[0])).append(el("LastLon", prev[1]))
                        .append(el("Heading", Math.round(bearing(prev, cur)))).append(el("Deviation", 0))
                        .append(el("VehiclePositionDateTime", stamp)).append(el("LastPositionDateTime", lastStamp))
                        .append(el("Timestamp", stamp)).append("</RTVehicle>");
            }
        }
        return xml(sb.toString());
    }

    static String alerts() throws IOException {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        for (String l : lines("alerts")) {
            String[] a = l.split("\\|", -1);
            long start = LocalDateTime.parse(a[0], ALERT_DATE).atZone(ZONE).toInstant().toEpochMilli();
            long end = LocalDateTime.parse(a[1], ALERT_DATE).atZone(ZONE).toInstant().toEpochMilli();
            if (start <= now && now < end) {
                sb.append("<RTServiceAlert>").append(el("Title", a[5])).append(el("Brief", a[6]))
                        .append(el("Detail", a[7])).append(el("Priority", a[2])).append(el("RouteId", a[3]))
                        .append(el("StopId", a[4])).append(el("StartDate", a[0])).append(el("EndDate", a[1]))
                        .append("</RTServiceAlert>");
            }
        }
        return xml(sb.toString());
    }

    /** process=10: stop lines, "#####", route lines with their directions; each line ends with \r\n. */
    static String network() {
        StringBuilder sb = new StringBuilder();
        for (String l : stopLines) {
            sb.append(l).append("\r\n");
        }
        sb.append("#####\r\n");
        for (String[] r : routes) {
            sb.append(String.join(",", r));
            for (String d : dirs.getOrDefault(r[0], List.of())) {
                sb.append(',').append(d);
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    static String moreInformation() throws IOException {
        StringBuilder list = new StringBuilder();
        for (String[] r : routes) {
            list.append("<li>").append(r[1]).append(" ").append(title(r[2])).append(" (")
                    .append(String.join(", ", dirs.getOrDefault(r[0], List.of()))).append(")</li>");
        }
        return Files.readString(dataDir.resolve("moreinfo.html"))
                .replace("${fare}", fares().getProperty("fare", "")).replace("${routes}", list);
    }

    static void record(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        StringBuilder sb = new StringBuilder(Instant.now() + " " + ex.getRequestMethod() + " " + path + " ");
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(sb.charAt(sb.length() - 1) == ' ' ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        synchronized (records) {
            records.add(sb.toString());
            Files.writeString(recordsFile, sb + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    // ---- directions in the shape of Google's Directions API ----

    static String directions(Map<String, String> q) {
        Place o = place(q.get("origin"));
        Place d = place(q.get("destination"));
        if (o == null || d == null) {
            return "{\"status\":\"NOT_FOUND\",\"routes\":[]}";
        }
        long start = System.currentTimeMillis();
        String dep = q.getOrDefault("departure_time", "now");
        // Unlike the Directions API, which takes departure_time in seconds, this reads a number as
        // milliseconds when it is 1e11 or more: 1700000000 becomes 1700000000000 ms, while
        // 1700000000000 is kept as it is.
        if (dep.matches("\\d+")) {
            start = Long.parseLong(dep);
            start = start < 100000000000L ? start * 1000 : start;  // seconds, or milliseconds
        }
        // Any mode other than transit, including no mode at all, gives one straight-line walk at
        // 1.3 m/s labelled WALKING, rather than a route along streets; 1300 m takes 1000 s.
        if (!"transit".equals(q.get("mode"))) {
            double total = metres(o.lat, o.lon, d.lat, d.lon);
            long end = start + walkMs(total);
            List<String> steps = List.of(step("WALKING", "Walk to " + d.address, total, (end - start) / 1000, line(o, d), null));
            return "{\"status\":\"OK\",\"routes\":[" + route(o, d, steps, line(o, d), total, start, end, "") + "]}";
        }
        RouteDir best = null;
        int bi = 0;
        int bj = 0;
        double nearO = nearest(o);
        double nearD = nearest(d);
        // Only a single ride on one route-direction is offered, never a transfer. The boarding
        // stop may be at most 30 m farther from the origin than the origin's nearest stop, and the
        // alighting stop likewise for the destination. Among such pairs, the shortest ride along
        // the route wins.
        for (RouteDir rd : routeDirs) {
            for (int i = 0; i < rd.stops.size(); i++) {
                for (int j = i + 1; j < rd.stops.size(); j++) {
                    if (metres(rd.stops.get(i), o) <= nearO + 30 && metres(rd.stops.get(j), d) <= nearD + 30
                            && (best == null || rd.at[j] - rd.at[i] < best.at[bj] - best.at[bi])) {
                        best = rd;
                        bi = i;
                        bj = j;
                    }
                }
            }
        }
        if (best == null) {
            return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
        }
        Stop board = best.stops.get(bi);
        Stop alight = best.stops.get(bj);
        Place pb = new Place(board.lat, board.lon, title(board.name));
        Place pa = new Place(alight.lat, alight.lon, title(alight.name));
        double walk1 = metres(board, o);
        double walk2 = metres(alight, d);
        List<double[]> ride = new ArrayList<>();
        for (int i = bi; i <= bj; i++) {
            ride.add(new double[] {best.stops.get(i).lat, best.stops.get(i).lon});
        }
        List<double[]> all = new ArrayList<>(line(o, pb));
        all.addAll(ride);
        all.addAll(line(pa, d));
        double total = walk1 + best.at[bj] - best.at[bi] + walk2;
        String headsign = title(best.stops.get(best.stops.size() - 1).name);
        // The next four buses that can be caught are the four routes offered
        long first = Math.floorDiv(start + walkMs(walk1) - arrivalAt(best, 0, bi) + HEADWAY - 1, HEADWAY);
        List<String> routes = new ArrayList<>();
        for (long k = first; k < first + 4; k++) {
            long boardAt = arrivalAt(best, k, bi);
            long alightAt = arrivalAt(best, k, bj);
            long leave = boardAt - walkMs(walk1);  // leave just in time for that bus
            long end = alightAt + walkMs(walk2);
            String transit = "{\"line\":{\"vehicle\":{\"type\":\"BUS\",\"name\":\"Bus\"},\"short_name\":"
                    + str(best.route[1]) + ",\"name\":" + str(title(best.route[2])) + ",\"color\":\"#004445\"},"
                    + "\"departure_stop\":{\"name\":" + str(pb.address) + ",\"location\":" + loc(pb.lat, pb.lon) + "},"
                    + "\"arrival_stop\":{\"name\":" + str(pa.address) + ",\"location\":" + loc(pa.lat, pa.lon) + "},"
                    + "\"departure_time\":" + time(boardAt) + ",\"arrival_time\":" + time(alightAt)
                    + ",\"headsign\":" + str(headsign) + ",\"num_stops\":" + (bj - bi) + "}";
            List<String> steps = List.of(
                    step("WALKING", "Walk to " + pb.address, walk1, walkMs(walk1) / 1000, line(o, pb), null),
                    step("TRANSIT", "Bus towards " + headsign, best.at[bj] - best.at[bi],
                            (alightAt - boardAt) / 1000, ride, transit),
                    step("WALKING", "Walk to " + d.address, walk2, walkMs(walk2) / 1000, line(pa, d), null));
            routes.add(route(o, d, steps, all, total, leave, end,
                    ",\"departure_time\":" + time(leave) + ",\"arrival_time\":" + time(end)));
        }
        return "{\"status\":\"OK\",\"routes\":[" + String.join(",", routes) + "]}";
    }

    static String route(Place o, Place d, List<String> steps, List<double[]> all, double total, long start, long end,
            String times) {
        double[] ne = {-90, -180};
        double[] sw = {90, 180};
        for (double[] p : all) {
            ne = new double[] {Math.max(ne[0], p[0]), Math.max(ne[1], p[1])};
            sw = new double[] {Math.min(sw[0], p[0]), Math.min(sw[1], p[1])};
        }
        String leg = "{\"distance\":" + distance(total) + ",\"duration\":" + duration((end - start) / 1000)
                + times + ",\"start_address\":" + str(o.address) + ",\"end_address\":" + str(d.address)
                + ",\"start_location\":" + loc(o.lat, o.lon) + ",\"end_location\":" + loc(d.lat, d.lon)
                + ",\"steps\":[" + String.join(",", steps) + "]}";
        return "{\"summary\":\"\",\"bounds\":{\"northeast\":" + loc(ne[0], ne[1])
                + ",\"southwest\":" + loc(sw[0], sw[1]) + "},\"legs\":[" + leg + "],\"overview_polyline\":{\"points\":"
                + str(polyline(all)) + "},\"warnings\":[]}";
    }

    /** "lat,lng", or text matched against the stop names ("Woodward & Warren" finds WOODWARD AT WARREN). */
    static Place place(String s) {
        // Origin and destination are not geocoded: only "lat,lng" or text matching a stop name
        // resolves, and anything else gives null, hence NOT_FOUND. A coordinate is kept as given
        // but takes its nearest stop's name as its address. For text, only the part before the
        // first comma is compared, after words() drops case, punctuation and the words "at" and
        // "and"; an exact match anywhere beats the first partial one.
        if (s == null) {
            return null;
        }
        Matcher m = LAT_LNG.matcher(s);
        if (m.matches()) {
            double lat = Double.parseDouble(m.group(1));
            double lon = Double.parseDouble(m.group(2));
            return new Place(lat, lon, title(nearestStop(lat, lon).name) + ", Detroit, MI, USA");  // the nearest corner
        }
        String key = words(s.split(",")[0]);
        Stop exact = null;
        Stop partial = null;
        for (RouteDir rd : routeDirs) {
            for (Stop st : rd.stops) {
                String n = words(st.name);
                if (exact == null && n.equals(key)) {
                    exact = st;
                } else if (partial == null && !key.isEmpty() && (n.contains(key) || key.contains(n))) {
                    partial = st;
                }
            }
        }
        Stop found = exact != null ? exact : partial;
        return found == null ? null : new Place(found.lat, found.lon, title(found.name) + ", Detroit, MI, USA");
    }

    static String words(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9]+", " ").replaceAll("\\b(at|and)\\b", " ")
                .replaceAll("\\s+", " ").trim();
    }

    static Stop nearestStop(double lat, double lon) {
        Stop near = null;
        for (RouteDir rd : routeDirs) {
            for (Stop st : rd.stops) {
                if (near == null || metres(st.lat, st.lon, lat, lon) < metres(near.lat, near.lon, lat, lon)) {
                    near = st;
                }
            }
        }
        return near;
    }

    /** Metres from p to the stop nearest it. */
    static double nearest(Place p) {
        return metres(nearestStop(p.lat, p.lon), p);
    }

    static String step(String mode, String text, double m, long seconds, List<double[]> pts, String transit) {
        double[] a = pts.get(0);
        double[] b = pts.get(pts.size() - 1);
        return "{\"travel_mode\":\"" + mode + "\",\"html_instructions\":" + str(text) + ",\"distance\":"
                + distance(m) + ",\"duration\":" + duration(seconds) + ",\"start_location\":" + loc(a[0], a[1])
                + ",\"end_location\":" + loc(b[0], b[1]) + ",\"polyline\":{\"points\":" + str(polyline(pts)) + "}"
                + (transit == null ? "" : ",\"transit_details\":" + transit) + "}";
    }

    static List<double[]> line(Place a, Place b) {
        return List.of(new double[] {a.lat, a.lon}, new double[] {b.lat, b.lon});
    }

    static long walkMs(double m) {
        return Math.round(m / WALK_SPEED * 1000);
    }

    static String distance(double m) {
        return "{\"text\":\"" + String.format(Locale.US, "%.1f mi", m / 1609.344) + "\",\"value\":" + Math.round(m) + "}";
    }

    static String duration(long seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0));
        String text = mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                : mins / 60 + (mins < 120 ? " hour " : " hours ") + mins % 60 + " mins";
        return "{\"text\":\"" + text + "\",\"value\":" + seconds + "}";
    }

    static String time(long ms) {
        String text = DateTimeFormatter.ofPattern("h:mma", Locale.US).format(Instant.ofEpochMilli(ms).atZone(ZONE));
        return "{\"text\":\"" + text.toLowerCase() + "\",\"value\":" + ms / 1000 + ",\"time_zone\":\"" + ZONE + "\"}";
    }

    static String loc(double lat, double lng) {
        return String.format(Locale.US, "{\"lat\":%.6f,\"lng\":%.6f}", lat, lng);
    }

    /** Google's encoded polyline: 1e-5 degree deltas, zig-zag signed, in 5-bit chunks offset by 63. */
    static String polyline(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encode(sb, lat - lastLat);
            encode(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---- small helpers ----

    static double metres(Stop s, Place p) {
        return metres(s.lat, s.lon, p.lat, p.lon);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double bearing(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String title(String s) {
        StringBuilder sb = new StringBuilder();
        for (String w : s.toLowerCase().split(" ")) {
            sb.append(sb.length() > 0 ? " " : "");
            sb.append(w.isEmpty() || w.equals("at") ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
        }
        return sb.toString();
    }

    static long minutes(Map<String, String> q, String name, long dflt) {
        String v = q.get(name);
        return (v != null && v.matches("\\d+") ? Long.parseLong(v) : dflt) * 60000L;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String el(String name, Object value) {
        String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    static String xml(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + body + "</response>";
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
