/*
 * Feeds hand-written sync JSON through DbSyncDownloadParser into the database that AppDatabaseRule
 * provides, the way SyncManager reads a download, and checks the rows and SQLite types that land.
 * download() first reads the column details, which fill tableList and map each JSON table name to
 * its columns, types and sync type. It then inserts each table's rows or reads past them, all
 * inside one adapter transaction. One test covers a full sync (SyncType 0), which replaces the
 * whole table, and the other a merge (SyncType 1), which replaces rows by key.
 */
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
    /**
     * Filled by parseColumnDetails during download() and kept as a field, so a test can look
     * tables up in it afterwards.
     */
    private final ArrayList<CaseInsensitiveName> tableList = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        db = database.db;
    }


    /** SyncManager's partial JSON branch: column details first, then each table inserted or skipped. */
    private void download(String json) throws Exception {
        DbSyncDownloadParser jsonImporter = new DbSyncDownloadParser();
        SalesDbAdapter adapter = SyncState.getInstance().getXsdDbAdapter();
        JsonReader jsonReader = new JsonReader(new StringReader(json));
        jsonReader.beginObject();
        // The download must open with TableColumnDetails, because every table body after it is
        // read with the columns and types listed there.
        assertEquals("TableColumnDetails", jsonReader.nextName());
        // One transaction covers all tables; setTransactionSuccess is reached only once every
        // table has been read, and endTransaction runs in finally either way.
        adapter.beginTransaction();
        try {
            HashMap details = jsonImporter.parseColumnDetails(jsonReader, tableList);
            while (jsonReader.hasNext()) {
                String currentTable = jsonReader.nextName();
                CaseInsensitiveName table = (CaseInsensitiveName) details.get(currentTable);
                if (table != null) {
                    // Only tables that isBulkTable accepts are inserted, under the upper-case
                    // name; any other listed table still has its rows consumed, so the reader
                    // stays on the next table name.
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

    /**
     * Each row's values are joined by '|' and ended by ';'; a NULL column comes back from
     * getString as null and is appended as the text null, e.g. Levy's empty FixedAmount gives
     * Levy|12|2.5|1|null|null;.
     */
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
        // A row the full sync must remove; it is absent from the expected result after the
        // download.
        db.execSQL("INSERT INTO RtTAXMaster (TaxID, TaxDescription, ApplyTaxOn) VALUES (9, 'OLD', 1)");

        download("{\"TableColumnDetails\":["
                + "{\"SeqNo\":1,\"TableName\":\"RtServerOnly\",\"ColumnNames\":\"CustomerCode\",\"ColumnTypes\":\"S\",\"SyncType\":1},"
                + "{\"SeqNo\":2,\"TableName\":\"RtTAXMaster\",\"ColumnNames\":\"TaxDescription,TaxID,TaxPercentage,IncludePreviousTax,"
                + "FixedAmount,ServerOnly\",\"ColumnTypes\":\"S,I,D,B,D,S\",\"SyncType\":0}],"
                + "\"RtServerOnly\":[{\"CustomerCode\":\"C9\"},{\"CustomerCode\":null}],"
                + "\"RtTAXMaster\":[{\"TaxPercentage\":2.5,\"TaxDescription\":\"Levy\",\"TaxID\":12,\"IncludePreviousTax\":true,"
                + "\"FixedAmount\":null,\"ServerOnly\":\"zz\"},{\"TaxDescription\":\"VAT\",\"TaxID\":1,\"TaxPercentage\":0.25,"
                + "\"IncludePreviousTax\":false,\"FixedAmount\":0.5,\"ServerOnly\":\"yy\"}]}");

        // RtServerOnly, which the app's database lacks, is read past. The old rows are gone;
        // values land by the table's column names whatever the JSON order, a column the table
        // lacks is dropped and one the download lacks (ApplyTaxOn) stays NULL.
        assertEquals("Levy|12|2.5|1|null|null;VAT|1|0.25|0|0.5|null;", rows("SELECT TaxDescription, TaxID, TaxPercentage,"
                + " IncludePreviousTax, FixedAmount, ApplyTaxOn FROM RtTAXMaster ORDER BY TaxDescription"));
        assertEquals("text|integer|real|integer|null|null;text|integer|real|integer|real|null;",
                rows("SELECT typeof(TaxDescription), typeof(TaxID), typeof(TaxPercentage), typeof(IncludePreviousTax),"
                        + " typeof(FixedAmount), typeof(ApplyTaxOn) FROM RtTAXMaster ORDER BY TaxDescription"));

        // The table list as SyncManager's later steps look tables up in it.
        assertEquals(2, tableList.size());
        // The lookup passes an upper-case name for a mixed-case table, so it relies on
        // CaseInsensitiveName equality ignoring case.
        int tax = tableList.indexOf(new CaseInsensitiveName("RTTAXMASTER"));
        assertTrue(tax != -1);
        assertEquals(0, tableList.get(tax).syncType);
        assertTrue(tableList.contains(new CaseInsensitiveName("RTSERVERONLY")));
        assertFalse(tableList.contains(new CaseInsensitiveName("RTPRODUCT")));
    }

    @Test
    public void mergeSyncReplacesRowsByKeyAndKeepsTheRest() throws Exception {
        // The download contains EUR but not USD, so the merge must replace EUR's rate and leave
        // USD alone.
        db.execSQL("INSERT INTO RtCurrencyMaster (CurrencyCode, Rate) VALUES ('USD', 1.5), ('EUR', 0.9)");

        download("{\"TableColumnDetails\":[{\"TableName\":\"RtCurrencyMaster\",\"ColumnNames\":\"CurrencyCode,Rate\","
                + "\"ColumnTypes\":\"S,D\",\"SyncType\":1}],"
                + "\"RtCurrencyMaster\":[{\"CurrencyCode\":\"EUR\",\"Rate\":0.95},{\"CurrencyCode\":\"GBP\",\"Rate\":0.8}]}");

        // Traced: EUR's 0.9 becomes 0.95, GBP is added and USD keeps 1.5, so ordered by code this
        // gives EUR|0.95;GBP|0.8;USD|1.5;.
        assertEquals("EUR|0.95;GBP|0.8;USD|1.5;",
                rows("SELECT CurrencyCode, Rate FROM RtCurrencyMaster ORDER BY CurrencyCode"));
        assertEquals(1, tableList.get(tableList.indexOf(new CaseInsensitiveName("RTCURRENCYMASTER"))).syncType);
    }
}
