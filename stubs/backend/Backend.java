/*
 * Stand-in for the app's HTTP/JSON backend (the real server cannot be had). It serves
 * /api/users/<name> over http (port 80) and https (port 443, with the key store named by the
 * system property backend.keystore), keeps its state in memory, seeded from seed.json beside this
 * file, and computes every answer from that state. Under /images/ it serves the files of the
 * images folder beside the seed file. A JVM hosts file (stubs/hosts) points the host
 * names that the app names at this machine.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final String BASE_GROUP_NAME = "BASE";
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    static final long MONTH = TimeUnit.DAYS.toMillis(30);
    static final String SEED_FILE = "stubs/backend/seed.json";

    static class User {
        int UserId;
        String Email, Password, Name, Phone, Device, Token;
    }

    static class Ticket {
        int id;
        User user;
        JsonObject business;
        int punches, extraPoints;
        boolean needToHaveBonus;
        String bonusExpDate, lastScanDate;
        Group group;
    }

    static class Group {
        int id;
        String name;
        final List<Ticket> members = new ArrayList<>();
        int extraPoints;
        boolean needToHaveBonus;
        String bonusExpDate;
    }

    static class ScanEvent {
        int scanId;
        long time;
        boolean over;
    }

    private static Backend instance;

    private final List<JsonObject> businesses = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<ScanEvent> scans = new ArrayList<>();
    private int lastUserId, lastTicketId, lastGroupId;

    /** Starts the stand-in once in this JVM, on http and, with a key store, https. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Backend backend = new Backend();
            backend.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("backend.http.port", 80)), 0);
            http.createContext("/api/users/", backend::handle);
            http.createContext("/images/", Backend::image);
            http.start();
            String keystore = System.getProperty("backend.keystore");
            if (keystore != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("backend.https.port", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                https.createContext("/api/users/", backend::handle);
                https.createContext("/images/", Backend::image);
                https.start();
            }
            instance = backend;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on http :80" + (System.getProperty("backend.keystore") != null ? " and https :443" : ""));
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Drops all state and loads the seed file again. */
    public synchronized void reset() throws IOException {
        businesses.clear();
        users.clear();
        tickets.clear();
        groups.clear();
        scans.clear();
        lastUserId = lastTicketId = lastGroupId = 0;
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(System.getProperty("backend.seed", SEED_FILE)), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        for (JsonElement business : seed.getAsJsonArray("businesses")) {
            businesses.add(business.getAsJsonObject());
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            User u = new Gson().fromJson(user, User.class);
            users.add(u);
            lastUserId = Math.max(lastUserId, u.UserId);
        }
        Map<String, Group> seededGroups = new HashMap<>();
        for (JsonElement element : seed.getAsJsonArray("tickets")) {
            JsonObject seeded = element.getAsJsonObject();
            Ticket ticket = newTicket(userByEmail(seeded.get("email").getAsString()), businessByScanId(seeded.get("scanId").getAsString()));
            for (int i = seeded.get("TotalPunches").getAsInt(); i > 0; i--) {
                punch(ticket);
            }
            if (seeded.has("group")) {
                Group group = seededGroups.get(seeded.get("group").getAsString());
                if (group == null) {
                    group = newGroup(seeded.get("group").getAsString());
                    seededGroups.put(group.name, group);
                }
                join(ticket, group);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        parseParams(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        String name = exchange.getRequestURI().getPath().substring("/api/users/".length());
        JsonObject answer;
        synchronized (this) {
            answer = answer(name, params);
        }
        int status = 200;
        if (answer == null) {
            status = 404;
            answer = error("no such method: " + name);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves a file of the images folder beside the seed file, with its content type; 404 for an unknown name. */
    private static void image(HttpExchange exchange) throws IOException {
        File folder = new File(new File(System.getProperty("backend.seed", SEED_FILE)).getParentFile(), "images");
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/images/".length()));
        if (!file.isFile() || !folder.equals(file.getParentFile())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseParams(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "get_user": {
                User user = userByEmail(p.get("email"));
                if (user == null || !user.Password.equals(p.get("password"))) {
                    return error("אימייל או סיסמה שגויים");
                }
                if (p.get("token") != null && !p.get("token").isEmpty()) {
                    user.Token = p.get("token");
                }
                return ok(userJson(user));
            }
            case "register": {
                for (String key : new String[]{"name", "phone", "email", "password"}) {
                    if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                        return error("יש למלא את כל השדות");
                    }
                }
                if (userByEmail(p.get("email")) != null) {
                    return error("כתובת המייל כבר רשומה");
                }
                User user = new User();
                user.UserId = ++lastUserId;
                user.Name = p.get("name");
                user.Phone = p.get("phone");
                user.Email = p.get("email");
                user.Password = p.get("password");
                user.Device = p.get("device");
                user.Token = p.get("token");
                users.add(user);
                return ok(userJson(user));
            }
            case "forgot_password": {
                if (userByEmail(p.get("email")) == null) {
                    return errorMessage("כתובת המייל אינה רשומה");
                }
                JsonObject answer = ok(null);
                answer.addProperty("message", message("הסיסמה נשלחה לכתובת " + p.get("email")));
                return answer;
            }
            case "getBusinessData":
                return businessData(p.get("businessId"));
            case "scan": {
                User user = userByEmail(p.get("email"));
                JsonObject business = businessByScanId(p.get("scanId"));
                if (user == null || business == null) {
                    return errorMessage(user == null ? "המשתמש אינו רשום" : "הכרטיסיה אינה מוכרת");
                }
                Ticket ticket = ticketOf(user, business);
                boolean isNewTicket = ticket == null;
                if (isNewTicket) {
                    ticket = newTicket(user, business);
                }
                punch(ticket);
                JsonObject answer = ok(ticketJson(ticket));
                answer.addProperty("isNewTicket", isNewTicket);
                answer.addProperty("message", message("הסריקה בוצעה"));
                return answer;
            }
            case "delete_ticket": {
                Ticket ticket = ticketById(p.get("email"), p.get("ticketId"));
                if (ticket == null) {
                    return errorMessage("הכרטיסיה לא נמצאה");
                }
                leave(ticket);
                tickets.remove(ticket);
                JsonObject answer = ok(null);
                answer.addProperty("message", message("הכרטיסיה נמחקה"));
                return answer;
            }
            case "getGroupData": {
                Group group = null;
                for (Group g : groups) {
                    if (String.valueOf(g.id).equals(p.get("groupId"))) {
                        group = g;
                    }
                }
                if (group == null) {
                    return errorMessage("הקבוצה לא נמצאה");
                }
                JsonArray members = new JsonArray();
                for (Ticket member : group.members) {
                    JsonObject user = new JsonObject();
                    user.addProperty("UserId", member.user.UserId);
                    user.addProperty("Name", member.user.Name);
                    user.addProperty("Phone", member.user.Phone);
                    JsonObject row = new JsonObject();
                    row.addProperty("points", member.punches);
                    row.add("user", user);
                    members.add(row);
                }
                return ok(members);
            }
            case "leaveGroup": {
                Ticket ticket = ticketById(p.get("email"), p.get("ticketId"));
                if (ticket == null || ticket.group == null) {
                    return errorMessage(ticket == null ? "הכרטיסיה לא נמצאה" : "אינך שייך לקבוצה");
                }
                leave(ticket);
                JsonObject answer = ok(ticketJson(ticket));
                answer.addProperty("message", message("עזבת את הקבוצה"));
                return answer;
            }
            case "shareTicket": {
                Ticket ticket = ticketById(p.get("email"), p.get("ticketId"));
                if (ticket == null) {
                    return errorMessage("הכרטיסיה לא נמצאה");
                }
                User friend = userByPhone(p.get("friendsPhone"));
                if (friend == null || friend == ticket.user) {
                    return error("מספר הטלפון אינו של משתמש רשום");
                }
                Ticket friendsTicket = ticketOf(friend, ticket.business);
                if (friendsTicket == null) {
                    friendsTicket = newTicket(friend, ticket.business);
                }
                if (ticket.group == null) {
                    join(ticket, newGroup(ticket.user.Name));
                }
                if (friendsTicket.group != ticket.group) {
                    leave(friendsTicket);
                    join(friendsTicket, ticket.group);
                }
                return ok(ticketJson(ticket));
            }
            default:
                return null;
        }
    }

    private JsonObject businessData(String code) {
        JsonObject business = null;
        for (JsonObject b : businesses) {
            if (b.get("BusinessCode").getAsString().equals(code)) {
                business = b;
            }
        }
        JsonObject answer = new JsonObject();
        if (business == null) {
            answer.addProperty("success", false);
            answer.addProperty("message", "קוד העסק שגוי");
            return answer;
        }
        int scanId = scanIdOf(business);
        Set<User> members = new HashSet<>();
        Set<Group> businessGroups = new HashSet<>();
        for (Ticket ticket : tickets) {
            if (ticket.business == business) {
                members.add(ticket.user);
                if (ticket.group != null) {
                    businessGroups.add(ticket.group);
                }
            }
        }
        int total = 0, lastMonth = 0, over = 0;
        long now = System.currentTimeMillis();
        for (ScanEvent scan : scans) {
            if (scan.scanId == scanId) {
                total++;
                lastMonth += now - scan.time <= MONTH ? 1 : 0;
                over += scan.over ? 1 : 0;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("numOfUsers", members.size());
        data.addProperty("numOfGroups", businessGroups.size());
        data.addProperty("totalScans", total);
        data.addProperty("lastMonthScans", lastMonth);
        data.addProperty("overScans", over);
        answer.addProperty("success", true);
        answer.addProperty("message", "");
        answer.add("data", data);
        answer.add("business", businessJson(business));
        return answer;
    }

    /** One punch: toward the card (the group's when in one) until it is full, then an extra point. */
    private void punch(Ticket ticket) {
        ScanEvent scan = new ScanEvent();
        scan.scanId = scanIdOf(ticket.business);
        scan.time = System.currentTimeMillis();
        ticket.lastScanDate = now(0);
        if (ticket.group != null ? ticket.group.needToHaveBonus : ticket.needToHaveBonus) {
            scan.over = true;
            if (ticket.group != null) {
                ticket.group.extraPoints++;
            } else {
                ticket.extraPoints++;
            }
        } else {
            ticket.punches++;
            checkFull(ticket);
        }
        scans.add(scan);
    }

    /** A ticket (alone) or its group needs its gift once its punches reach the program's number. */
    private void checkFull(Ticket ticket) {
        int bonusDays = program(ticket.business).get("BonusDays").getAsInt();
        if (ticket.group == null && !ticket.needToHaveBonus && ticket.punches >= numOfPunches(ticket)) {
            ticket.needToHaveBonus = true;
            ticket.bonusExpDate = now(bonusDays);
        } else if (ticket.group != null && !ticket.group.needToHaveBonus && groupPoints(ticket.group) >= numOfPunches(ticket)) {
            ticket.group.needToHaveBonus = true;
            ticket.group.bonusExpDate = now(bonusDays);
        }
    }

    private Group newGroup(String name) {
        Group group = new Group();
        group.id = ++lastGroupId;
        group.name = name;
        groups.add(group);
        return group;
    }

    private void join(Ticket ticket, Group group) {
        ticket.group = group;
        group.members.add(ticket);
        checkFull(ticket);
    }

    /** Puts the ticket back alone; a group left with one member is dissolved. */
    private void leave(Ticket ticket) {
        Group group = ticket.group;
        if (group == null) {
            return;
        }
        group.members.remove(ticket);
        ticket.group = null;
        checkFull(ticket);
        if (group.members.size() == 1) {
            leave(group.members.get(0));
        }
        if (group.members.isEmpty()) {
            groups.remove(group);
        }
    }

    private Ticket newTicket(User user, JsonObject business) {
        Ticket ticket = new Ticket();
        ticket.id = ++lastTicketId;
        ticket.user = user;
        ticket.business = business;
        tickets.add(ticket);
        return ticket;
    }

    private static int groupPoints(Group group) {
        int points = 0;
        for (Ticket member : group.members) {
            points += member.punches;
        }
        return points;
    }

    private static String now(int plusDays) {
        return new SimpleDateFormat(DATE_FORMAT).format(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(plusDays));
    }

    private static JsonObject program(JsonObject business) {
        return business.getAsJsonObject("Scan");
    }

    private static int scanIdOf(JsonObject business) {
        return program(business).get("ScanId").getAsInt();
    }

    private static int numOfPunches(Ticket ticket) {
        return program(ticket.business).get("NumOfPunches").getAsInt();
    }

    private User userByEmail(String email) {
        for (User user : users) {
            if (user.Email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return user;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        for (User user : users) {
            if (!digits.isEmpty() && user.Phone.replaceAll("\\D", "").equals(digits)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject businessByScanId(String scanId) {
        for (JsonObject business : businesses) {
            if (String.valueOf(scanIdOf(business)).equals(scanId)) {
                return business;
            }
        }
        return null;
    }

    private Ticket ticketOf(User user, JsonObject business) {
        for (Ticket ticket : tickets) {
            if (ticket.user == user && ticket.business == business) {
                return ticket;
            }
        }
        return null;
    }

    private Ticket ticketById(String email, String ticketId) {
        User user = userByEmail(email);
        for (Ticket ticket : tickets) {
            if (ticket.user == user && String.valueOf(ticket.id).equals(ticketId)) {
                return ticket;
            }
        }
        return null;
    }

    private JsonObject userJson(User user) {
        JsonObject json = new Gson().toJsonTree(user).getAsJsonObject();
        JsonArray userTickets = new JsonArray();
        for (Ticket ticket : tickets) {
            if (ticket.user == user) {
                userTickets.add(ticketJson(ticket));
            }
        }
        json.add("Tickets", userTickets);
        return json;
    }

    private static JsonObject businessJson(JsonObject business) {
        JsonObject json = business.deepCopy();
        json.remove("Scan");
        return json;
    }

    private JsonObject ticketJson(Ticket ticket) {
        JsonObject scan = program(ticket.business).deepCopy();
        scan.add("Business", businessJson(ticket.business));
        JsonObject group = new JsonObject();
        if (ticket.group == null) {
            group.addProperty("GroupId", 0);
            group.addProperty("Name", BASE_GROUP_NAME);
            group.addProperty("TicketsCount", 1);
        } else {
            group.addProperty("GroupId", ticket.group.id);
            group.addProperty("Name", ticket.group.name);
            group.addProperty("TicketsCount", ticket.group.members.size());
            group.addProperty("GroupPoints", Math.min(groupPoints(ticket.group), numOfPunches(ticket)));
            group.addProperty("NeedToHaveBonus", ticket.group.needToHaveBonus);
            group.addProperty("BonusExpDate", ticket.group.bonusExpDate);
            group.addProperty("ExtraPoints", ticket.group.extraPoints);
        }
        JsonObject json = new JsonObject();
        json.addProperty("TicketId", ticket.id);
        json.addProperty("TotalPunches", ticket.punches);
        json.addProperty("ExtraPoints", ticket.extraPoints);
        json.addProperty("NeedToHaveBonus", ticket.needToHaveBonus);
        json.addProperty("BonusExpDate", ticket.bonusExpDate);
        json.addProperty("LastScanDate", ticket.lastScanDate);
        json.add("Scan", scan);
        json.add("Group", group);
        return json;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", true);
        answer.addProperty("message", message);
        return answer;
    }

    /** An error whose message is an ErrorMessage, as JSON text. */
    private static JsonObject errorMessage(String text) {
        return error(message(text));
    }

    private static String message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("title", "MyDay");
        message.addProperty("message", text);
        return message.toString();
    }
}
