/*
 * When a claim row is clicked, takes that row's Report from the adapter, shows a toast and opens
 * ClaimDetailsMapViewDetailsActivity. The Report goes in as the claimDetails extra, and
 * IsMapButtonClick is set to false.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.model2.Report;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.ClaimDetailsMapViewDetailsActivity;

public final class ClaimMapClickListener extends DebouncedViewClickListener {

    public final MapCustomerAdapter adapter;
    public final int position;

    public ClaimMapClickListener(MapCustomerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        // The position is fixed when the listener is built. If items changes before the click,
        // this reads another claim or throws IndexOutOfBoundsException.
        Report claim = adapter.items.get(position);
        Context context = adapter.context;
        Toast.makeText(context, "Map view clicked", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(context, ClaimDetailsMapViewDetailsActivity.class);
        intent.putExtra("IsMapButtonClick", false);
        intent.putExtra("claimDetails", claim);
        context.startActivity(intent);
    }
}
