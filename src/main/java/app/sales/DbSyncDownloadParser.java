/*
 * Streams a JSON sync download into SQLite tables. parseColumnDetails reads the list of table
 * descriptors (table name, comma-separated column names and types, sync type) and empties a table
 * whose sync type is 0. For each table's row array, parseAndInsertTable compiles one positional
 * INSERT sized to the table's real columns and binds each JSON field through bindTableField, while
 * parseAndSkipTable reads rows without storing them through skipTableField. The declared names and
 * types are parallel arrays split on commas, so index i of one belongs with index i of the other.
 */
package app.sales;

import android.database.sqlite.SQLiteStatement;
import android.util.JsonReader;
import android.util.JsonToken;


import app.logging.AppLogger;
import app.model2.CaseInsensitiveName;
import app.util.SyncState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class DbSyncDownloadParser {
    public final SyncState database = SyncState.getInstance();

    /**
     * Consumes the value of one JSON field without storing it, reading it as the type declared for
     * the column whose name matches p_nextName ignoring case.
     */
    public static void skipTableField(String p_nextName, JsonReader p_reader, String[] p_columnsName, String[] p_columnsType) {
        String columnType;
        int columnIndex = 0;
        try {
            while (true) {
                if (columnIndex >= p_columnsName.length) {
                    break;
                }
                if (p_columnsName[columnIndex].compareToIgnoreCase(p_nextName) == 0) {
                    JsonToken token = p_reader.peek();
                    // A JSON null is consumed with nextNull before any type check, whatever the
                    // declared type.
                    if (token == JsonToken.NULL) {
                        p_reader.nextNull();
                        break;
                    } else {
                        columnType = p_columnsType[columnIndex];
                        char typeIndex = 65535;
                        // A one-character string's hash equals its character code, so 68 and 73
                        // pick out "D" and "I", and equals confirms the match; any other type
                        // keeps the 65535 marker and falls to skipValue.
                        int hashCode = columnType.hashCode();
                        if (hashCode != 68) {
                            if (hashCode == 73 && columnType.equals("I")) {
                                typeIndex = 0;
                            }
                        } else if (columnType.equals("D")) {
                            typeIndex = 1;
                        }
                        if (typeIndex != 0) {
                            if (typeIndex != 1) {
                                p_reader.skipValue();
                                return;
                            } else {
                                p_reader.nextDouble();
                                return;
                            }
                        }
                        p_reader.nextInt();
                        return;
                    }
                } else {
                    columnIndex++;
                }
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown; the caller's loop goes on with the next field.
            AppLogger.logException("checkNextFieldForSkipTable ", e, "DBSyncDownloadParser", true);
        }
    }

    /**
     * Stores one field of a table descriptor into colDetail, matching the name case-insensitively:
     * TABLENAME, COLUMNNAMES and COLUMNTYPES as strings, SYNCTYPE as an int, SEQNO read and
     * discarded, any other field skipped.
     */
    public static void parseColumnDetailField(String name, JsonReader p_reader, CaseInsensitiveName colDetail) {
        try {
            char fieldIndex = 65535;
            switch (name.toUpperCase()) {
                case "SYNCTYPE":
                    fieldIndex = 4;
                    break;
                case "SEQNO":
                    fieldIndex = 0;
                    break;
                case "TABLENAME":
                    fieldIndex = 1;
                    break;
                case "COLUMNNAMES":
                    fieldIndex = 2;
                    break;
                case "COLUMNTYPES":
                    fieldIndex = 3;
                    break;
                default:
                    // Unknown names consume their value here and leave fieldIndex at 65535, so
                    // none of the branches below reads again.
                    p_reader.skipValue();
                    break;
            }
            if (fieldIndex == 0) {
                p_reader.nextInt();
                return;
            }
            if (fieldIndex == 1) {
                colDetail.tableName = p_reader.nextString();
                return;
            }
            if (fieldIndex == 2) {
                colDetail.columnNames = p_reader.nextString();
            } else if (fieldIndex != 3) {
                if (fieldIndex == 4) {
                    colDetail.syncType = p_reader.nextInt();
                }
            } else {
                colDetail.columnTypes = p_reader.nextString();
            }
        } catch (Exception e) {
            AppLogger.logException("checkNextFieldInColumnDetails ", e, "DBSyncDownloadParser", true);
        }
    }

    /**
     * Reads one JSON field of a row and binds it into p_statement. The field must appear in the
     * declared column list, which gives its type; its bind position comes from where the same name
     * sits in p_table_columns, the table's real column order.
     */
    public static void bindTableField(String p_nextName, JsonReader p_reader, SQLiteStatement p_statement, String[] p_columnsName, String[] p_columnsType, String[] p_table_columns) {
        String columnType;
        int columnIndex = 0;
        try {
            while (true) {
                if (columnIndex >= p_columnsName.length) {
                    break;
                }
                if (p_columnsName[columnIndex].compareToIgnoreCase(p_nextName) == 0) {
                    int tableColumnIndex = 0;
                    while (true) {
                        if (tableColumnIndex < p_table_columns.length) {
                            if (!p_table_columns[tableColumnIndex].equalsIgnoreCase(p_nextName)) {
                                tableColumnIndex++;
                            } else {
                                break;
                            }
                        } else {
                            // -1 marks a declared column the table does not have: the value is
                            // still read so the reader advances, but nothing is bound.
                            tableColumnIndex = -1;
                            break;
                        }
                    }
                    // bind positions are 1-based
                    if (p_reader.peek() == JsonToken.NULL) {
                        if (tableColumnIndex != -1) {
                            p_statement.bindNull(tableColumnIndex + 1);
                        }
                        p_reader.nextNull();
                        return;
                    }
                    columnType = p_columnsType[columnIndex];
                    char typeIndex = 65535;
                    // Type codes by hash: 66 is "B", 68 is "D", 73 is "I"; any other code is read
                    // and bound as a string.
                    int hashCode = columnType.hashCode();
                    if (hashCode != 66) {
                        if (hashCode != 68) {
                            if (hashCode == 73 && columnType.equals("I")) {
                                typeIndex = 0;
                            }
                        } else if (columnType.equals("D")) {
                            typeIndex = 1;
                        }
                    } else if (columnType.equals("B")) {
                        typeIndex = 2;
                    }
                    if (typeIndex == 0) {
                        if (tableColumnIndex != -1) {
                            // Example: with table columns ID, NAME, QTY and a field "qty" declared
                            // "I", tableColumnIndex is 2 and the int goes to position 3.
                            p_statement.bindLong(tableColumnIndex + 1, p_reader.nextInt());
                            return;
                        }
                        p_reader.nextInt();
                        return;
                    }
                    if (typeIndex != 1) {
                        if (typeIndex != 2) {
                            if (tableColumnIndex != -1) {
                                p_statement.bindString(tableColumnIndex + 1, p_reader.nextString());
                                return;
                            } else {
                                p_reader.nextString();
                                return;
                            }
                        } else {
                            if (tableColumnIndex != -1) {
                                // Booleans are stored as 1 or 0.
                                p_statement.bindLong(tableColumnIndex + 1, p_reader.nextBoolean() ? 1L : 0L);
                                return;
                            }
                            p_reader.nextBoolean();
                            return;
                        }
                    } else if (tableColumnIndex != -1) {
                        p_statement.bindDouble(tableColumnIndex + 1, p_reader.nextDouble());
                        return;
                    } else {
                        p_reader.nextDouble();
                        return;
                    }
                } else {
                    columnIndex++;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("checkNextFieldInTable ", e, "DBSyncDownloadParser", true);
        }
    }

    /**
     * Walks an array of row objects and consumes every field without storing it, using the
     * comma-separated column names and types to decide how each value is read.
     */
    public static void parseAndSkipTable(JsonReader p_reader, String p_columnsName, String p_columnsType) throws IOException {
        String[] skipTableColumnsName = p_columnsName.split(",");
        String[] skipTableColumnsType = p_columnsType.split(",");
        try {
            p_reader.beginArray();
            while (p_reader.hasNext()) {
                p_reader.beginObject();
                while (p_reader.hasNext()) {
                    skipTableField(p_reader.nextName(), p_reader, skipTableColumnsName, skipTableColumnsType);
                }
                p_reader.endObject();
            }
            p_reader.endArray();
        } catch (Exception e) {
            AppLogger.logException("parseAndSkipInTableV2 ", e, "DBSyncDownloadParser", true);
            // Unlike the per-field helpers, a failure here is rethrown after logging.
            throw e;
        }
    }

    /**
     * Loads one JSON array of row objects into p_tableName and returns how many rows it inserted.
     */
    public final int parseAndInsertTable(JsonReader p_reader, String p_tableName, String p_name, String p_type, int omitColumnCount) throws IOException {
        String columnsTypeSql;
        String[] insertTableColumnsName = p_name.split(",");
        String[] insertTableColumnsType = p_type.split(",");
        SyncState state = this.database;
        // The INSERT has no column list, so bind positions follow this order as the adapter
        // reports it.
        String[] l_table_columns = state.getXsdDbAdapter().getColumnNames(p_tableName);
        int colLength = l_table_columns.length;
        String placeholders = "";
        // One placeholder per real column; the trailing comma is trimmed below, so three columns
        // give "?,?,?".
        for (int j = 0; j < colLength; j++) {
            placeholders = placeholders + "?,";
        }
        if (placeholders.length() > 1) {
            placeholders = placeholders.substring(0, placeholders.length() - 1);
        }
        String mQueryTable = "INSERT INTO " + p_tableName + " VALUES(" + placeholders + ");";
        // omitColumnCount chooses the write mode: 1 uses INSERT OR REPLACE, 0 empties the table
        // first and then inserts, any other value inserts without emptying.
        if (omitColumnCount == 1) {
            columnsTypeSql = "INSERT OR REPLACE INTO " + p_tableName + " VALUES(" + placeholders + ");";
            AppLogger.info("parseAndInsertInTableV2 - Insert or replace table - : " + p_tableName, "DbSyncDownloadParser");
        } else {
            if (omitColumnCount == 0) {
                mQueryTable = "INSERT INTO " + p_tableName + " VALUES(" + placeholders + ");";
                AppLogger.info("parseAndInsertInTableV2 - Insert table - : " + p_tableName, "DbSyncDownloadParser");
                state.getXsdDbAdapter().deleteRecordsWhere("1 = 1", p_tableName);
                columnsTypeSql = mQueryTable;
            } else {
                columnsTypeSql = mQueryTable;
            }
        }
        int rowCount = 0;
        SQLiteStatement mStmt = state.getXsdDbAdapter().compileStatement(columnsTypeSql);
        try {
            p_reader.beginArray();
            mStmt.clearBindings();
            while (p_reader.hasNext()) {
                p_reader.beginObject();
                // Cleared for each row so columns the object leaves out, or that have no matching
                // declared field, are NULL rather than the previous row's values.
                mStmt.clearBindings();
                while (p_reader.hasNext()) {
                    bindTableField(p_reader.nextName(), p_reader, mStmt, insertTableColumnsName, insertTableColumnsType, l_table_columns);
                }
                p_reader.endObject();
                // rowCount rises once per executed insert, one per object.
                mStmt.executeInsert();
                rowCount++;
            }
            p_reader.endArray();
            return rowCount;
        } catch (Exception e) {
            AppLogger.logException("parseAndInsertInTableV2 ", e, "DBSyncDownloadParser", true);
            throw e;
        } finally {
            // The compiled statement is closed on both success and failure.
            mStmt.close();
        }
    }

    /**
     * Reads the array of table descriptors into db_col_details, cleared first, and returns them
     * keyed by table name as received.
     */
    public final HashMap parseColumnDetails(JsonReader p_reader, ArrayList<CaseInsensitiveName> db_col_details) {
        db_col_details.clear();
        HashMap<String, CaseInsensitiveName> db_col_details_mapped = new HashMap<>();
        try {
            p_reader.beginArray();
            while (p_reader.hasNext()) {
                String nextName = "";
                CaseInsensitiveName colDetail = new CaseInsensitiveName();
                try {
                    p_reader.beginObject();
                    while (p_reader.hasNext()) {
                        nextName = p_reader.nextName();
                        parseColumnDetailField(nextName, p_reader, colDetail);
                    }
                    p_reader.endObject();
                    // Sync type 0 empties the named table as soon as its descriptor is read,
                    // before any of its rows arrive.
                    if (colDetail.syncType == 0) {
                        this.database.getXsdDbAdapter().deleteRecordsWhere("1=1", colDetail.tableName);
                    }
                    if (db_col_details_mapped.containsKey(colDetail.tableName) && colDetail.syncType == 1) {
                        // When a name repeats with sync type 1, the earlier descriptor's syncType
                        // becomes 1 too, which also changes its entry already in the list.
                        CaseInsensitiveName get_colDetail = db_col_details_mapped.get(colDetail.tableName);
                        get_colDetail.syncType = colDetail.syncType;
                        db_col_details_mapped.put(colDetail.tableName, get_colDetail);
                    }
                    // A later descriptor with the same table name replaces the earlier one in the
                    // map; the list keeps both.
                    db_col_details_mapped.put(colDetail.tableName, colDetail);
                    // Uppercased after the put, so the map key keeps the received spelling while
                    // the object, shared by map and list, carries the uppercase name.
                    colDetail.tableName = colDetail.tableName.toUpperCase();
                    colDetail.name = colDetail.tableName;
                    db_col_details.add(colDetail);
                } catch (Exception e) {
                    AppLogger.logException("parseColumnDetails Previous Table: " + colDetail.tableName + " Next Column - " + nextName, e, "DbSyncDownloadParser", true);
                    // Rethrown to the outer catch, which logs again and ends parsing; the map
                    // returned then holds only descriptors read before the failure.
                    throw e;
                }
            }
            p_reader.endArray();
        } catch (Exception e) {
            AppLogger.logException("parseColumnDetails ", e, "DbSyncDownloadParser", true);
        }
        return db_col_details_mapped;
    }
}
