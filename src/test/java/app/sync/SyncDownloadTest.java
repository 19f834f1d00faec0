package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db2.DbCommon;
import app.model2.CaseInsensitiveName;
import app.sales.DbSyncDownloadParser;
import app.sales.AppDatabaseRule;
import app.sales.SalesDbAdapter;
import app.util.SyncState;

/** The JSON sync download read into the app's tables, as SyncManager's ReadAndParseDownloadData reads it. */
@RunWith(RobolectricTestRunner.class)
public class SyncDownloadTest {

    @Rule
    public final AppDatabaseRule database = new AppDatabaseRule();

    private SQLiteDatabase db;
    private final ArrayList<CaseInsensitiveName> tableList = new ArrayList<>();

    @Before
    public void setUp() {
        db = database.db;
    }


    /** SyncManager's partial JSON branch: column details first, then each table inserted or skipped. */
    private void download(String json) throws Exception {
        DbSyncDownloadParser jsonImporter = new DbSyncDownloadParser();
        SalesDbAdapter adapter = SyncState.getInstance().getXsdDbAdapter();
        JsonReader jsonReader = new JsonReader(new StringReader(json));
        jsonReader.beginObject();
        assertEquals("TableColumnDetails", jsonReader.nextName());
        adapter.beginTransaction();
        try {
            HashMap details = jsonImporter.parseColumnDetails(jsonReader, tableList);
            while (jsonReader.hasNext()) {
                String currentTable = jsonReader.nextName();
                CaseInsensitiveName table = (CaseInsensitiveName) details.get(currentTable);
                if (table != null) {
                    if (DbCommon.isBulkTable(currentTable)) {
                        jsonImporter.parseAndInsertTable(jsonReader, currentTable.toUpperCase(),
                                table.columnNames, table.columnTypes, table.syncType);
                    } else {
                        DbSyncDownloadParser.parseAndSkipTable(jsonReader, table.columnNames, table.columnTypes);
                    }
                }
            }
            adapter.setTransactionSuccess();
        } finally {
            adapter.endTransaction();
        }
        jsonReader.endObject();
        jsonReader.close();
    }

    private String rows(String sql) {
        StringBuilder out = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(';');
            }
        } finally {
            c.close();
        }
        return out.toString();
    }

    @Test
    public void fullSyncReplacesTheTableBindsByTypeAndSkipsOtherTables() throws Exception {
        db.execSQL("CREATE TABLE RtUOM (UOMCode TEXT, Factor INTEGER, Rate REAL, IsBase INTEGER,"
                + " Description TEXT, LocalOnly TEXT)");
        db.execSQL("INSERT INTO RtUOM VALUES ('OLD', 1, 1.0, 0, 'old', 'x')");
        db.execSQL("CREATE TABLE RtCustomer (CustomerCode TEXT)");
        db.execSQL("INSERT INTO RtCustomer VALUES ('C1')");

        download("{\"TableColumnDetails\":["
                + "{\"SeqNo\":1,\"TableName\":\"RtCustomer\",\"ColumnNames\":\"CustomerCode\",\"ColumnTypes\":\"S\",\"SyncType\":1},"
                + "{\"SeqNo\":2,\"TableName\":\"RtUOM\",\"ColumnNames\":\"UOMCode,Factor,Rate,IsBase,Description,ServerOnly\","
                + "\"ColumnTypes\":\"S,I,D,B,S,S\",\"SyncType\":0}],"
                + "\"RtCustomer\":[{\"CustomerCode\":\"C9\"},{\"CustomerCode\":null}],"
                + "\"RtUOM\":[{\"Rate\":2.5,\"UOMCode\":\"CS\",\"Factor\":12,\"IsBase\":true,\"Description\":null,\"ServerOnly\":\"zz\"},"
                + "{\"UOMCode\":\"PC\",\"Factor\":1,\"Rate\":0.25,\"IsBase\":false,\"Description\":\"Piece\",\"ServerOnly\":\"yy\"}]}");

        // The old rows are gone; values land by the table's column names whatever the JSON order,
        // a column the table lacks is dropped and one the download lacks stays NULL.
        assertEquals("CS|12|2.5|1|null|null;PC|1|0.25|0|Piece|null;",
                rows("SELECT * FROM RtUOM ORDER BY UOMCode"));
        assertEquals("text|integer|real|integer|null|null;text|integer|real|integer|text|null;",
                rows("SELECT typeof(UOMCode), typeof(Factor), typeof(Rate), typeof(IsBase),"
                        + " typeof(Description), typeof(LocalOnly) FROM RtUOM ORDER BY UOMCode"));
        // RtCustomer is not a bulk table: its rows are read past and the table keeps its own.
        assertEquals("C1;", rows("SELECT * FROM RtCustomer"));

        // The table list as SyncManager's later steps look tables up in it.
        assertEquals(2, tableList.size());
        int uom = tableList.indexOf(new CaseInsensitiveName("RTUOM"));
        assertTrue(uom != -1);
        assertEquals(0, tableList.get(uom).syncType);
        assertTrue(tableList.contains(new CaseInsensitiveName("RTCUSTOMER")));
        assertFalse(tableList.contains(new CaseInsensitiveName("RTPRODUCT")));
    }

    @Test
    public void mergeSyncReplacesRowsByKeyAndKeepsTheRest() throws Exception {
        db.execSQL("CREATE TABLE RtCurrencyMaster (CurrencyCode TEXT PRIMARY KEY, Rate REAL)");
        db.execSQL("INSERT INTO RtCurrencyMaster VALUES ('USD', 1.5)");
        db.execSQL("INSERT INTO RtCurrencyMaster VALUES ('EUR', 0.9)");

        download("{\"TableColumnDetails\":[{\"TableName\":\"RtCurrencyMaster\",\"ColumnNames\":\"CurrencyCode,Rate\","
                + "\"ColumnTypes\":\"S,D\",\"SyncType\":1}],"
                + "\"RtCurrencyMaster\":[{\"CurrencyCode\":\"EUR\",\"Rate\":0.95},{\"CurrencyCode\":\"GBP\",\"Rate\":0.8}]}");

        assertEquals("EUR|0.95;GBP|0.8;USD|1.5;",
                rows("SELECT * FROM RtCurrencyMaster ORDER BY CurrencyCode"));
        assertEquals(1, tableList.get(tableList.indexOf(new CaseInsensitiveName("RTCURRENCYMASTER"))).syncType);
    }
}
