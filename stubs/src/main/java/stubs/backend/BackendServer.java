// Stand-in for the app's own back end (the sync REST service that SyncState.currentStage and the
// login's ServiceURL name), which can't be had. Written from the app's calls only: it serves the
// login (AuthenticateSalesman, read by LoginManager.processAuthenticateResult) and the download
// sync (DownloadSyncHandler and GetXnappSyncStatus, read by SyncManager.parseSyncStatus, then the
// zipped DownloadData.json that SyncManager.processDownloadData fetches, checks by MD5 and reads)
// and the upload sync (UploadSyncHandler, sent by SyncManager.fullUpload), whose rows it keeps,
// and the claim submit (updateclaimdetails, sent and read by TravelClaimsActivity), which it keeps.
// It answers from the salesmen and tables that it keeps, on this machine, over the JDK's HTTP
// server. A plain sign-in stand-in: it has no licence to give, so LicenseKey is always empty.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        public final String password;
        public int salesmanId;
        public int salesmanNumber;
        public int routeNo;
        public int routeNumber;
        /** The salesman's data source; the app sends it back with each sync. */
        public String connectionName = "";
        /** 1 once the salesman has accepted the terms of use (TCS_Status). */
        public int termsAccepted = 1;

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

        public Table(String name, String[] columns, String[] types, int syncType) {
            this.name = name;
            this.columns = columns;
            this.types = types;
            this.syncType = syncType;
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
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serve("/AuthenticateSalesman", this::authenticate);
        serve("/DownloadSyncHandler", this::download);
        serve("/GetXnappSyncStatus", data -> syncs.get(data.optString("TransactionID")));
        serve("/UploadSyncHandler", this::upload);
        serve("/updateclaimdetails", this::claim);
        serve("/validate_asset", this::validateAsset);
        server.createContext("/files/", this::sendFile);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's server setting (currentStage) takes; the login hands it on as ServiceURL. */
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

    /** StatusId 1 with the salesman's session, 12 for an unknown user or a wrong password. */
    private JSONObject authenticate(JSONObject data) throws Exception {
        Salesman salesman = salesmen.get(data.optString("UserName"));
        JSONObject out = new JSONObject();
        if (salesman == null || !salesman.password.equals(data.optString("Password"))) {
            return out.put("StatusId", 12);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, salesman.userName);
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
     * Packs the kept tables as DownloadData.json (TableColumnDetails, then each table's rows) into
     * a zip, and answers Status 1 with its address and MD5. A connection name no salesman has gets
     * no answer (null: HTTP 403).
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
        JSONObject json = new JSONObject();
        JSONArray details = new JSONArray();
        json.put("TableColumnDetails", details);
        for (Table table : tables.values()) {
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
            out.putNextEntry(new ZipEntry("DownloadData.json"));
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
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
                .put("ServerDBTime", now()).put("DeltaSyncMode", 1);
        syncs.put(key, status);
        return status;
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

    /** The "data" object of the app's {"data":{...}} request body. */
    private static JSONObject request(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(body).getJSONObject("data");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private interface Answer {
        JSONObject get(JSONObject data) throws Exception;
    }

    /** POST path: the answer's JSON with 200, 403 when it gives none, 500 when it fails. */
    private void serve(String path, Answer answer) {
        server.createContext(path, ex -> {
            int code;
            JSONObject body;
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

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
