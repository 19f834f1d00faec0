/*
 * Handles a click on an EmbeddedDashboardAdapter row by passing the stored position and the first
 * entry of dashboardIds to the owner's listener.onItemClick; an empty array throws at click time.
 */
package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;

public final class DashboardClickListener extends DebouncedViewClickListener {
    public final EmbeddedDashboardAdapter owner;
    public final int position;
    public final String[] dashboardIds;

    @Override
    public final void handleClick(View view) {
        owner.listener.onItemClick(position, dashboardIds[0]);
    }

    public DashboardClickListener(EmbeddedDashboardAdapter owner, int position, String[] dashboardIds) {
        this.owner = owner;
        this.position = position;
        this.dashboardIds = dashboardIds;
    }
}
