package app.sales;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.util.SyncState;
import stubs.backend.BackendServer;

/**
 * The app's database for a test: an in-memory SQLite database behind SyncState's adapter, where the
 * app's queries find it, holding the tables that the server's schema (stubs/backend's schema.sql)
 * ships, empty, as the first sync would leave them.
 */
public final class AppDatabaseRule extends ExternalResource {

    public SQLiteDatabase db;

    @Override
    protected void before() throws IOException {
        SalesDbAdapter adapter = new SalesDbAdapter(RuntimeEnvironment.getApplication());
        db = SQLiteDatabase.create(null);
        adapter.database = db;
        SyncState.getInstance().xsdAdapter = adapter;
        for (String create : BackendServer.schema()) {
            db.execSQL(create);
        }
    }

    @Override
    protected void after() {
        SyncState.getInstance().xsdAdapter = null;
        db.close();
    }
}
