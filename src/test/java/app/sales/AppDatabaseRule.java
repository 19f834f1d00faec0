package app.sales;

import android.database.sqlite.SQLiteDatabase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import app.util.SyncState;

/**
 * The app's database for a test: an empty in-memory SQLite database behind SyncState's adapter,
 * where the app's queries find it. Each test creates the tables it needs, as sync would.
 */
public final class AppDatabaseRule extends ExternalResource {

    public SQLiteDatabase db;

    @Override
    protected void before() {
        SalesDbAdapter adapter = new SalesDbAdapter(RuntimeEnvironment.getApplication());
        db = SQLiteDatabase.create(null);
        adapter.database = db;
        SyncState.getInstance().xsdAdapter = adapter;
    }

    @Override
    protected void after() {
        SyncState.getInstance().xsdAdapter = null;
        db.close();
    }
}
