/*
 * Each bind builds the customer's address from up to three parts, recolors a gradient layer of the
 * row background with the theme color from BaseNavigationActivity.themedResources, and attaches a
 * new BeatItemClickListener to the container. Any failure during a bind is logged and the row
 * stays partly bound.
 */
package app.ui2;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.listeners.CustomerSelectListener;
import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.view.ViewInflater;

import java.util.ArrayList;

/**
 * Today's route rows. A tap hands the row's CustomerRecord to BeatItemClickListener.
 */
public final class TodayRouteAdapter extends RecyclerView.Adapter {

    //	LISTENERS
    public final CustomerSelectListener listener;

    //	LOCAL FIELDS
    public final ArrayList<CustomerRecord> routes;

//	CONSTRUCTOR

    public TodayRouteAdapter(final ArrayList jobs, final CustomerSelectListener listener) {
        // The raw list is stored as it is; its elements must be CustomerRecord, or the typed read
        // in onBindViewHolder throws a cast error that is caught and logged.
        this.routes = jobs;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = ViewInflater.inflate(parent, R.layout.row_today_route, parent, false);
        return new TodayRouteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            final CustomerRecord item = routes.get(position);
            final TodayRouteViewHolder rowHolder = (TodayRouteViewHolder) holder;
            rowHolder.name.setText(item.customerName);
            // address2 and address3 are added with ", " only when they are non-null and non-empty,
            // so "A", "" and "C" give "A, C".
            rowHolder.address.setText(item.address1 + ((item.address2 != null && !item.address2.isEmpty()) ? ", " + item.address2 : "") + ((item.address3 != null && !item.address3.isEmpty()) ? ", " + item.address3 : ""));
            // The row background must currently be a LayerDrawable with a layer of id
            // gradientDrawble whose current drawable is a GradientDrawable. If not, the error is
            // caught, and the click listener below is never attached.
            LayerDrawable layerDrawable = (LayerDrawable) rowHolder.mainLayout.getBackground().getCurrent();
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble).getCurrent();
            gradientDrawable.setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
            rowHolder.container.setOnClickListener(new BeatItemClickListener(this, item));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "CustomerSelectionActivity", true);
        }
    }

    @Override
    public int getItemCount() {
        // routes must not be null.
        return routes.size();
    }

//	VIEW HOLDER

    public final class TodayRouteViewHolder extends RecyclerView.ViewHolder {

        //	VIEW ELEMENTS
        public final TextView name, address;
        public final LinearLayout container, mainLayout;

//	CONSTRUCTOR

        public TodayRouteViewHolder(final View itemView) {
            super(itemView);
            this.name = (itemView.findViewById(R.id.tvCustomerName));
            this.address = (itemView.findViewById(R.id.tvCstAddress));
            final ImageView geoImage = ((itemView.findViewById(R.id.imgGeo)));
            this.container = itemView.findViewById(R.id.container);
            this.mainLayout = itemView.findViewById(R.id.llMainLayout);
        }
    }
}
