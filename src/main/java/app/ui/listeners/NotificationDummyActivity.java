package app.ui.listeners;

import android.os.Bundle;

import navigation.BaseActivity;
import com.evdenor.xnappsalesng.khz.R;

/** Dummy activity that shows an empty layout and finishes immediately. */
public final class NotificationDummyActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_dummy);
        // Finishing inside onCreate closes the activity as soon as it is created.
        finish();
    }
}
