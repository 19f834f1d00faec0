// Stand-in for the app's own back end (the sync REST service that SyncState.webServiceUrl and the
// login's ServiceURL name), which can't be had. Written from the app's calls only: it serves the
// login (AuthenticateSalesman, read by LoginManager.processAuthenticateResult, with its OTP step
// authenticate_salesman_viaotp), the password screens (resetsalesmanpasswordrequest,
// resetsalesmanpassword, ChangeSalesmanPassword), the connection check (GetConnectionStatusAndCommand,
// read by SyncManager.checkForConnectionStatus), the download sync (DownloadSyncHandler and
// GetXnappSyncStatus, read by SyncManager.parseSyncStatus, then the zip that
// SyncManager.processDownloadData fetches and checks by MD5: the whole database XnappSalesNGDB.s3db
// when the app has no last sync, else DownloadData.json with the tables changed since),
// the upload sync (UploadSyncHandler, sent by SyncManager.fullUpload), whose rows it keeps,
// the logout (LogoutSalesman, sent by LoginManager.logout), which ends the session, the import
// database (getimportdbpath, read by BaseNavigationActivity) with its tables as a zipped database,
// the claim submit (updateclaimdetails, sent and read by TravelClaimsActivity), which it keeps,
// the asset check (validate_asset, sent by AddAssetActivity) against the assets it keeps, and the
// dashboards (quicksight_dashboard, read by QsDashboardActivity) that it keeps. As the server side of
// the chat, it declares the salesman's queue at login on the RabbitMQ broker of this machine, which
// its location parameters name to the app.
// It also stands in for the analytics service (the /api/1.0/ paths under the app's skuApiBaseUrl,
// apiBaseUrl and reportBaseUrl, pointed at it): the report login (auth) and the SKUs not bought,
// visit, sell-out, top outlet and leader board figures, worked out from its tables' sales rows.
// Its tables are the server's schema (schema.sql beside it: the tables and columns that the app's
// SQL names); their rows are what its user adds. It answers from the salesmen and tables that it
// keeps, on this machine, over the JDK's HTTP server. A plain sign-in stand-in: it has no licence
// to give, so LicenseKey is always empty.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {

    /** A salesman who may log in, with the ids that the login hands to the app. */
    public static final class Salesman {
        public final String userName;
        public String password;
        public int salesmanId;
        public int salesmanNumber;
        public int routeNo;
        public int routeNumber;
        /** The salesman's data source; the app sends it back with each sync. */
        public String connectionName = "";
        /** 1 once the salesman has accepted the terms of use (TCS_Status). */
        public int termsAccepted = 1;
        /** 1: the login asks for an OTP step (AuthenticationMode). */
        public int authenticationMode;
        /** The last OTP and password reset code sent to the salesman ("" before any). */
        public String otp = "";
        public String validationCode = "";

        public Salesman(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    /** A table that the download sync hands out: its columns, their types (S, I, D, B) and rows. */
    public static final class Table {
        public final String name;
        public final String[] columns;
        public final String[] types;
        /** 0: the app replaces its rows, else it merges them by key. */
        public final int syncType;
        public final List<Object[]> rows = new ArrayList<>();
        /** Its CREATE TABLE statement in the full sync's database. */
        public String create;

        public Table(String name, String[] columns, String[] types, int syncType) {
            this.name = name;
            this.columns = columns;
            this.types = types;
            this.syncType = syncType;
            StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(columns[i]).append(' ')
                        .append(types[i].equals("I") ? "INTEGER" : types[i].equals("D") ? "REAL" : "TEXT");
            }
            create = sql.append(')').toString();
        }

        /** Adds a row with the values of the named columns (comma separated); the others stay null. */
        public Table add(String names, Object... values) {
            Object[] row = new Object[columns.length];
            String[] named = names.split(",");
            for (int i = 0; i < named.length; i++) {
                row[Arrays.asList(columns).indexOf(named[i].trim())] = values[i];
            }
            rows.add(row);
            return this;
        }
    }

    public final Map<String, Salesman> salesmen = new ConcurrentHashMap<>();
    public final Map<String, Table> tables = new LinkedHashMap<>();
    /** TokenId of each login -> user name. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The tables of each upload (table name -> its rows), by the app's DeviceTimeSyncKey. */
    public final Map<String, JSONObject> uploads = new ConcurrentHashMap<>();
    /** Each submitted claim (the request's data), by its supervisor_claimid. */
    public final Map<Integer, JSONObject> claims = new ConcurrentHashMap<>();
    /** The assets already placed at customers (their details), by EAN number. */
    public final Map<String, JSONObject> assets = new ConcurrentHashMap<>();
    /** The status of each download sync, by its transaction key, and the zip it points at. */
    private final Map<String, JSONObject> syncs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The rows of each table as the last download handed them out (their hash), by table name. */
    private final Map<String, Integer> sent = new ConcurrentHashMap<>();
    private final HttpServer server;
    /**
     * The chat's broker (RabbitMQ on this machine), as the location parameters name it to the app
     * (AppConfig's rabbit settings): 1010 host, 1011 port, 1013 user, 1014 password, 1007 virtual
     * host, 1008 exchange.
     */
    public static final String[] BROKER = {"localhost", "5672", "guest", "guest", "/", "xnapp.chat"};

    /** Port 0 takes a free one. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String create : schema()) {
            String name = create.substring("CREATE TABLE ".length(), create.indexOf(" ("));
            List<String> columns = new ArrayList<>();
            List<String> types = new ArrayList<>();
            for (String column : create.substring(create.indexOf('(') + 1, create.lastIndexOf(')')).split(", ")) {
                String[] words = column.split(" ");
                if (!words[0].equals("PRIMARY")) {
                    columns.add(words[0]);
                    String type = words.length > 1 ? words[1] : "";
                    types.add(type.contains("INT") ? "I" : type.matches("REAL|FLOAT|DOUBLE|NUMERIC|DECIMAL.*") ? "D" : "S");
                }
            }
            addTable(name, String.join(",", columns), String.join(",", types), 0).create = create;
        }
        int[] brokerParameters = {1010, 1011, 1013, 1014, 1007, 1008};
        for (int i = 0; i < brokerParameters.length; i++) {
            tables.get("RtLocationParameters").add("ParameterID,ParameterValue", brokerParameters[i], BROKER[i]);
        }
        serve("/AuthenticateSalesman", this::authenticate);
        serve("/authenticate_salesman_viaotp", this::sendOtp);
        serve("/resetsalesmanpasswordrequest", this::passwordResetRequest);
        serve("/resetsalesmanpassword", this::resetPassword);
        serve("/ChangeSalesmanPassword", this::changePassword);
        serve("/GetConnectionStatusAndCommand", this::connectionStatus);
        serve("/LogoutSalesman", this::logout);
        serve("/DownloadSyncHandler", this::download);
        serve("/GetXnappSyncStatus", data -> syncs.get(data.optString("TransactionID")));
        serve("/UploadSyncHandler", this::upload);
        serve("/getimportdbpath", this::importDbPath);
        serve("/updateclaimdetails", this::claim);
        serve("/quicksight_dashboard", this::quicksightDashboard);
        serve("/validate_asset", this::validateAsset);
        serve("/api/1.0/auth", this::analyticsLogin);
        serve("/api/1.0/not_purchased_sku_list_vis", this::skusNotBought);
        serve("/api/1.0/visit_dashboard_metrics", this::visitMetrics);
        serve("/api/1.0/sellout_by_category_list_vis", this::sellOut);
        serve("/api/1.0/top_sell_outlet_list_vis", this::topOutlets);
        serve("/api/1.0/salesman_leader_board_list_vis", this::leaderBoard);
        server.createContext("/files/", this::sendFile);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's server setting (webServiceUrl) takes; the login hands it on as ServiceURL. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public Salesman addSalesman(String userName, String password) {
        Salesman salesman = new Salesman(userName, password);
        salesmen.put(userName, salesman);
        return salesman;
    }

    public synchronized Table addTable(String name, String columns, String types, int syncType) {
        Table table = new Table(name, columns.split(","), types.split(","), syncType);
        tables.put(name, table);
        return table;
    }

    /** The server's schema: one CREATE TABLE statement a line of schema.sql, its comments left out. */
    public static List<String> schema() throws IOException {
        List<String> statements = new ArrayList<>();
        try (InputStream in = BackendServer.class.getResourceAsStream("schema.sql")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("CREATE TABLE ")) {
                    statements.add(line.substring(0, line.lastIndexOf(';')));
                }
            }
        }
        return statements;
    }

    /**
     * StatusId 1 with the salesman's session, 12 for an unknown user or a wrong password. A
     * salesman with AuthenticationMode 1 first gets a TempTokenId and no session; the login with
     * the OTP that authenticate_salesman_viaotp sent opens it (26: a wrong OTP).
     */
    private JSONObject authenticate(JSONObject data) throws Exception {
        Salesman salesman = salesmen.get(data.optString("UserName"));
        JSONObject out = new JSONObject();
        if (salesman != null && data.has("otp")) {
            if (salesman.otp.isEmpty() || !salesman.otp.equals(data.optString("otp"))) {
                return out.put("StatusId", 26);
            }
            salesman.otp = "";
        } else if (salesman == null || !salesman.password.equals(data.optString("Password"))) {
            return out.put("StatusId", 12);
        } else if (salesman.authenticationMode == 1) {
            return out.put("StatusId", 1).put("AuthenticationMode", 1).put("TempTokenId", UUID.randomUUID().toString());
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, salesman.userName);
        declareChatQueue(salesman);
        out.put("StatusId", 1);
        out.put("TokenId", token);
        out.put("LicenseKey", "");
        out.put("SalesmanNumber", salesman.salesmanNumber);
        out.put("RouteNo", salesman.routeNo);
        out.put("SalesmanId", salesman.salesmanId);
        out.put("RouteNumber", salesman.routeNumber);
        out.put("ServiceURL", url());
        out.put("SQLConnectionName", salesman.connectionName);
        out.put("TCS_Status", salesman.termsAccepted);
        out.put("LoggedInTime", now());
        return out;
    }

    /**
     * The salesman's chat queue, named by his chat id as the app makes it (the company's TenantCode,
     * "_", his route's RouteCode: RtTenantDetails' first row, RtRouteDetails of the login's
     * RouteNumber), bound by that id on the broker's exchange. Nothing without a route row or a broker.
     */
    private void declareChatQueue(Salesman salesman) {
        Object tenant = null;
        Object route = null;
        Table tenants = tables.get("RtTenantDetails");
        Table routes = tables.get("RtRouteDetails");
        for (Object[] row : tenants.rows) {
            tenant = tenant == null ? row[Arrays.asList(tenants.columns).indexOf("TenantCode")] : tenant;
        }
        for (Object[] row : routes.rows) {
            Object number = row[Arrays.asList(routes.columns).indexOf("RouteNumber")];
            if (number != null && ((Number) number).intValue() == salesman.routeNumber) {
                route = row[Arrays.asList(routes.columns).indexOf("RouteCode")];
            }
        }
        if (route == null) {
            return;
        }
        com.rabbitmq.client.ConnectionFactory factory = new com.rabbitmq.client.ConnectionFactory();
        factory.setHost(BROKER[0]);
        factory.setPort(Integer.parseInt(BROKER[1]));
        factory.setUsername(BROKER[2]);
        factory.setPassword(BROKER[3]);
        factory.setVirtualHost(BROKER[4]);
        String queue = (tenant == null ? "" : tenant) + "_" + route;
        try (com.rabbitmq.client.Connection connection = factory.newConnection();
                com.rabbitmq.client.Channel channel = connection.createChannel()) {
            channel.exchangeDeclare(BROKER[5], "topic");
            channel.queueDeclare(queue, false, false, false, null);
            channel.queueBind(queue, BROKER[5], queue);
        } catch (Exception e) {
            // No broker on this machine: the salesman's chat has no queue.
        }
    }

    /** Sends the salesman an OTP for the login (kept as Salesman.otp): StatusId 1, 12 for an unknown user. */
    private JSONObject sendOtp(JSONObject data) throws Exception {
        Salesman salesman = salesmen.get(data.optString("user_name"));
        if (salesman == null) {
            return new JSONObject().put("StatusId", 12);
        }
        salesman.otp = String.format("%06d", new Random().nextInt(1000000));
        return new JSONObject().put("StatusId", 1);
    }

    /** Sends the salesman a password reset code (kept as Salesman.validationCode): 1, 12 unknown user, 27 empty. */
    private JSONObject passwordResetRequest(JSONObject data) throws Exception {
        String user = data.optString("UserName");
        Salesman salesman = salesmen.get(user);
        if (user.isEmpty() || salesman == null) {
            return new JSONObject().put("StatusId", user.isEmpty() ? 27 : 12);
        }
        salesman.validationCode = String.format("%06d", new Random().nextInt(1000000));
        return new JSONObject().put("StatusId", 1);
    }

    /** Sets the new password when the reset code matches: 1, 26 a code that does not match, 27 empty. */
    private JSONObject resetPassword(JSONObject data) throws Exception {
        Salesman salesman = salesmen.get(data.optString("UserName"));
        String password = data.optString("NewPwd");
        if (salesman == null || password.isEmpty()) {
            return new JSONObject().put("StatusId", 27);
        }
        if (salesman.validationCode.isEmpty() || !salesman.validationCode.equals(data.optString("ValidationCode"))) {
            return new JSONObject().put("StatusId", 26);
        }
        salesman.validationCode = "";
        salesman.password = password;
        return new JSONObject().put("StatusId", 1);
    }

    /** Changes the password of the session's salesman: 1, 5 a wrong old password, 27 empty or no session. */
    private JSONObject changePassword(JSONObject data) throws Exception {
        String user = sessions.get(data.optString("TokenId"));
        String password = data.optString("NewPwd");
        if (user == null || password.isEmpty()) {
            return new JSONObject().put("StatusId", 27);
        }
        Salesman salesman = salesmen.get(user);
        if (!salesman.password.equals(data.optString("OldPwd"))) {
            return new JSONObject().put("StatusId", 5);
        }
        salesman.password = password;
        return new JSONObject().put("StatusId", 1);
    }

    /** status_id 1 for an open session, 104 (logged out on the server) for a token it does not know. */
    private JSONObject connectionStatus(JSONObject data) throws Exception {
        return new JSONObject().put("status_id", sessions.containsKey(data.optString("TokenId")) ? 1 : 104)
                .put("command_list", "").put("command_time", "").put("server_time", now());
    }

    /** Closes the session of the TokenId: StatusId 1, 104 for a token it does not know. */
    private JSONObject logout(JSONObject data) throws Exception {
        return new JSONObject().put("StatusId", sessions.remove(data.optString("TokenId")) != null ? 1 : 104);
    }

    /**
     * Without a LastSync, builds the whole database XnappSalesNGDB.s3db (each kept table with its
     * columns, types and rows, and TableColumnDetails) and zips it (DeltaSyncMode 2); after that,
     * packs the tables whose rows changed since the last download as DownloadData.json
     * (TableColumnDetails, then each table's rows; DeltaSyncMode 1). Answers Status 1 with the
     * zip's address and MD5. A connection name no salesman has gets no answer (null: HTTP 403).
     */
    private synchronized JSONObject download(JSONObject data) throws Exception {
        String connection = data.optString("SQLConnectionName");
        boolean known = false;
        for (Salesman salesman : salesmen.values()) {
            known |= salesman.connectionName.equals(connection);
        }
        if (!known) {
            return null;
        }
        boolean full = data.optString("LastSync").isEmpty();
        JSONObject json = new JSONObject();
        JSONArray details = new JSONArray();
        json.put("TableColumnDetails", details);
        for (Table table : tables.values()) {
            int hash = Arrays.deepHashCode(table.rows.toArray());
            if (!full && Integer.valueOf(hash).equals(sent.get(table.name))) {
                continue;
            }
            sent.put(table.name, hash);
            details.put(new JSONObject().put("SeqNo", details.length() + 1).put("TableName", table.name)
                    .put("ColumnNames", String.join(",", table.columns))
                    .put("ColumnTypes", String.join(",", table.types)).put("SyncType", table.syncType));
            JSONArray rows = new JSONArray();
            for (Object[] row : table.rows) {
                JSONObject r = new JSONObject();
                for (int i = 0; i < table.columns.length; i++) {
                    r.put(table.columns[i], row[i] == null ? JSONObject.NULL : row[i]);
                }
                rows.put(r);
            }
            json.put(table.name, rows);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(full ? "XnappSalesNGDB.s3db" : "DownloadData.json"));
            out.write(full ? database() : json.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hash.append(String.format("%02x", b));
        }
        String key = UUID.randomUUID().toString();
        files.put(key + ".zip", bytes);
        JSONObject status = new JSONObject().put("Status", 1).put("TransactionKey", key)
                .put("DataPath", url() + "files/" + key + ".zip").put("DataHash", hash.toString())
                .put("ServerDBTime", now()).put("DeltaSyncMode", full ? 2 : 1);
        syncs.put(key, status);
        return status;
    }

    /** The kept tables as a SQLite database (sqlite-jdbc), with TableColumnDetails naming each. */
    private byte[] database() throws Exception {
        File file = File.createTempFile("XnappSalesNGDB", ".s3db");
        try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
                Statement statement = db.createStatement()) {
            db.setAutoCommit(false);
            statement.execute("CREATE TABLE TableColumnDetails (SeqNo INTEGER, TableName TEXT, ColumnNames TEXT, ColumnTypes TEXT, SyncType INTEGER)");
            PreparedStatement detail = db.prepareStatement("INSERT INTO TableColumnDetails VALUES (?, ?, ?, ?, ?)");
            int seqNo = 0;
            for (Table table : tables.values()) {
                statement.execute(table.create);
                detail.setInt(1, ++seqNo);
                detail.setString(2, table.name);
                detail.setString(3, String.join(",", table.columns));
                detail.setString(4, String.join(",", table.types));
                detail.setInt(5, table.syncType);
                detail.execute();
                PreparedStatement insert = db.prepareStatement("INSERT INTO " + table.name + " (" + String.join(",", table.columns)
                        + ") VALUES (" + "?,".repeat(table.columns.length - 1) + "?)");
                for (Object[] row : table.rows) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.execute();
                }
                insert.close();
            }
            db.commit();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /**
     * Unpacks the upload's XmlString (Base64 of the gzipped {"NewDataSet":[{table: rows}]}) and
     * keeps its tables under the upload's key; a retry with the same key replaces them. Status 1.
     */
    private JSONObject upload(JSONObject data) throws Exception {
        byte[] zipped = Base64.getMimeDecoder().decode(data.getString("XmlString"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            uploads.put(data.getString("DeviceTimeSyncKey"), json.getJSONArray("NewDataSet").getJSONObject(0));
        }
        return new JSONObject().put("Status", 1).put("TransactionKey", UUID.randomUUID().toString());
    }

    /**
     * The salesman's database to import (getimportdbpath, read by BaseNavigationActivity): the kept
     * tables as XnappSalesNGDB_{salesman_id}.s3db in a zip, answered as status_id 1 with its
     * address (import_dbpath). A connection name no salesman has gets no answer (null: HTTP 403).
     */
    private synchronized JSONObject importDbPath(JSONObject data) throws Exception {
        boolean known = false;
        for (Salesman salesman : salesmen.values()) {
            known |= salesman.connectionName.equals(data.optString("connection_name"));
        }
        if (!known) {
            return null;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("XnappSalesNGDB_" + data.optInt("salesman_id") + ".s3db"));
            out.write(database());
            out.closeEntry();
        }
        String name = UUID.randomUUID() + ".zip";
        files.put(name, zip.toByteArray());
        return new JSONObject().put("status_id", 1).put("import_dbpath", url() + "files/" + name);
    }

    /** Keeps the claim under its supervisor_claimid and answers status_id 1 with that id. */
    private JSONObject claim(JSONObject data) throws Exception {
        int id = data.getInt("supervisor_claimid");
        claims.put(id, data);
        return new JSONObject().put("status_id", 1).put("supervisor_claimid", id);
    }

    /** An asset's EAN (asset_eanno) checked against the kept assets: status_id 133 when placed, 134 when new. */
    private JSONObject validateAsset(JSONObject data) throws Exception {
        return new JSONObject().put("status_id", assets.containsKey(data.optString("asset_eanno")) ? 133 : 134);
    }

    private void sendFile(HttpExchange ex) throws IOException {
        byte[] bytes = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** The "data" object of the app's {"data":{...}} request body (the analytics calls: the body itself). */
    private static JSONObject request(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(body);
            return json.optJSONObject("data") != null ? json.getJSONObject("data") : json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private interface Answer {
        /** A JSONObject or JSONArray; null for none. */
        Object get(JSONObject data) throws Exception;
    }

    /** POST path: the answer's JSON with 200, 403 when it gives none, 500 when it fails. */
    private void serve(String path, Answer answer) {
        server.createContext(path, ex -> {
            int code;
            Object body;
            try {
                body = answer.get(request(ex));
                code = body == null ? 403 : 200;
            } catch (Exception e) {
                body = null;
                code = 500;
            }
            byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
            ex.close();
        });
    }

    /** The QuickSight dashboards it offers, by id: each with its id, name, lastPublished and embed url. */
    public final Map<String, JSONObject> dashboards = new ConcurrentHashMap<>();

    /**
     * quicksight_dashboard (QsDashboardActivity): a DashboardList request gets the dashboards without
     * their urls under result.dashboardList, a QuickSightDashboard request its dashboard_id's url
     * under result.url (403 for an unknown id or request type).
     */
    private JSONObject quicksightDashboard(JSONObject data) throws Exception {
        JSONObject result = new JSONObject();
        if (data.optString("request_type").equals("DashboardList")) {
            JSONArray list = new JSONArray();
            for (JSONObject dashboard : dashboards.values()) {
                JSONObject entry = new JSONObject(dashboard.toString());
                entry.remove("url");
                list.put(entry);
            }
            result.put("dashboardList", list);
        } else if (data.optString("request_type").equals("QuickSightDashboard")
                && dashboards.containsKey(data.optString("dashboard_id"))) {
            result.put("url", dashboards.get(data.optString("dashboard_id")).getString("url"));
        } else {
            return null;
        }
        return new JSONObject().put("result", result);
    }

    /** The analytics service's users (the app's reportUserName) and their passwords. */
    public final Map<String, String> analysts = new ConcurrentHashMap<>();

    /** The report login (MainActivity): a new token for a known user_name and password, else none (403). */
    private JSONObject analyticsLogin(JSONObject data) throws Exception {
        String password = analysts.get(data.optString("user_name"));
        return password != null && password.equals(data.optString("password"))
                ? new JSONObject().put("token", UUID.randomUUID().toString()) : null;
    }

    /**
     * The outlet's (outlet_code: its CustomerCode) SKUs not bought in the last 30 days, from its
     * RtCustomerSalesHistory rows and the product list: item code, descriptions, the days since its
     * last purchase and that date, the longest unbought first.
     */
    private JSONArray skusNotBought(JSONObject data) throws Exception {
        return query("SELECT P.ItemCode AS item_code, P.ItemDescription AS item_desc, COALESCE(P.ItemDescriptionA, '') AS item_desc_a,"
                + " CAST(JULIANDAY('now') - JULIANDAY(MAX(S.SalesDate)) AS INTEGER) AS days,"
                + " STRFTIME('%Y-%m-%dT%H:%M:%S', MAX(S.SalesDate)) AS last_modifed_Date_time"
                + " FROM RtCustomerSalesHistory S JOIN RtCustomer C ON C.CustomerID = S.CustomerID"
                + " JOIN RtProduct P ON P.ItemNumber = S.ItemNumber WHERE C.CustomerCode = ? AND S.ItemQuantity > 0"
                + " GROUP BY P.ItemNumber HAVING MAX(S.SalesDate) < DATE('now', '-30 days') ORDER BY days DESC",
                data.optString("outlet_code"));
    }

    /** The sales (orders and invoices, RtCstTrnHeader types 1 and 2) that the figures below count. */
    private static final String SALES = " FROM RtCstTrnHeader H JOIN RtCstTrnDetail D ON D.TransactionKey = H.TransactionKey"
            + " JOIN RtProduct P ON P.ItemNumber = D.ItemNumber LEFT JOIN RtCustomer C ON C.CustomerID = H.CustomerID"
            + " WHERE H.VoidIndicator = 0 AND H.TransactionType IN (1, 2) AND D.TransactionType = 1"
            + " AND H.TransactionDateTime >= DATE('now', 'start of year')";
    private static final String VOLUMES = " TOTAL(CASE WHEN H.TransactionDateTime >= DATE('now', 'start of month') THEN D.ItemQuantity END)"
            + " AS volume_cs_month_till_date, TOTAL(D.ItemQuantity) AS volume_cs_year_till_date";

    /** The volume sold this month and this year by product category, or by SKU for metric_type 3. */
    private JSONArray sellOut(JSONObject data) throws Exception {
        String key = data.optString("metric_type").equals("3") ? "P.ItemCode AS item_code"
                : "COALESCE((SELECT CategoryDescription FROM RtProductCategory WHERE CategoryNumber = P.CategoryCode1), P.CategoryCode1) AS product_category";
        return query("SELECT " + key + "," + VOLUMES + SALES + " GROUP BY 1 ORDER BY volume_cs_year_till_date DESC");
    }

    /** The volume sold this month and this year by outlet (its name). */
    private JSONArray topOutlets(JSONObject data) throws Exception {
        return query("SELECT C.CustomerName AS customer_name," + VOLUMES + SALES + " GROUP BY H.CustomerID ORDER BY volume_cs_year_till_date DESC");
    }

    /**
     * This week's and the same days of last week's outlets with a sale, and their volume per
     * productive call (visit with a sale).
     */
    private JSONArray visitMetrics(JSONObject data) throws Exception {
        return query("WITH V AS (SELECT CASE WHEN TransactionDateTime >= DATE('now', '-6 days', 'weekday 0') THEN 0"
                + " WHEN TransactionDateTime >= DATE('now', '-13 days', 'weekday 0') AND TransactionDateTime < DATETIME('now', '-7 days') THEN 1"
                + " END AS Week, CustomerID, VisitKey, TotalQuantity FROM RtCstTrnHeader WHERE VoidIndicator = 0 AND TransactionType IN (1, 2))"
                + " SELECT COUNT(DISTINCT CASE WHEN Week = 0 THEN CustomerID END) AS week_till_date_customer_count,"
                + " COUNT(DISTINCT CASE WHEN Week = 1 THEN CustomerID END) AS last_week_till_date_customer_count,"
                + " TOTAL(CASE WHEN Week = 0 THEN TotalQuantity END) / MAX(1, COUNT(DISTINCT CASE WHEN Week = 0 THEN VisitKey END)) AS week_till_date_avg_total_qty,"
                + " TOTAL(CASE WHEN Week = 1 THEN TotalQuantity END) / MAX(1, COUNT(DISTINCT CASE WHEN Week = 1 THEN VisitKey END)) AS last_week_till_date_avg_total_qty"
                + " FROM V");
    }

    /**
     * Each route's salesman (by RouteNumber) with the metric_type's figure (Volume, Value, Outlets
     * buying, Productive calls) this month, last month to the same day, this week and yesterday.
     */
    private JSONArray leaderBoard(JSONObject data) throws Exception {
        String metric = Map.of("Value", "TOTAL(CASE WHEN %s THEN TotalDebitSales + TotalCreditSales END)",
                "Outlets buying", "COUNT(DISTINCT CASE WHEN %s THEN CustomerID END)",
                "Productive calls", "COUNT(DISTINCT CASE WHEN %s THEN VisitKey END)")
                .getOrDefault(data.optString("metric_type"), "TOTAL(CASE WHEN %s THEN TotalQuantity END)");
        JSONArray rows = query("SELECT RouteNumber, "
                + String.format(metric, "TransactionDateTime >= DATE('now', 'start of month')") + " AS month_till_date_value, "
                + String.format(metric, "TransactionDateTime >= DATE('now', 'start of month', '-1 month') AND TransactionDateTime < DATETIME('now', '-1 month')")
                + " AS last_month_till_date_value, "
                + String.format(metric, "TransactionDateTime >= DATE('now', '-6 days', 'weekday 0')") + " AS week_till_date_value, "
                + String.format(metric, "DATE(TransactionDateTime) = DATE('now', '-1 day')") + " AS last_date_value"
                + " FROM RtCstTrnHeader WHERE VoidIndicator = 0 AND TransactionType IN (1, 2) GROUP BY RouteNumber");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String name = String.valueOf(row.remove("RouteNumber"));
            for (Salesman salesman : salesmen.values()) {
                name = String.valueOf(salesman.routeNumber).equals(name) ? salesman.userName : name;
            }
            row.put("salesman_name", name).put("asm_name", "");
        }
        return rows;
    }

    /** The rows of a query over its tables (as the full sync's database holds them), each by column label. */
    private JSONArray query(String sql, Object... params) throws Exception {
        File file = File.createTempFile("analytics", ".s3db");
        try {
            Files.write(file.toPath(), database());
            try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
                    PreparedStatement statement = db.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                JSONArray rows = new JSONArray();
                ResultSet result = statement.executeQuery();
                ResultSetMetaData columns = result.getMetaData();
                while (result.next()) {
                    JSONObject row = new JSONObject();
                    for (int i = 1; i <= columns.getColumnCount(); i++) {
                        row.put(columns.getColumnLabel(i), result.getObject(i) == null ? JSONObject.NULL : result.getObject(i));
                    }
                    rows.put(row);
                }
                return rows;
            }
        } finally {
            file.delete();
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
