/*
 * Shows one header label per string in items and marks the header at selectedPosition with a
 * visible indicator bar in the theme background colour. The selection starts at the first header.
 * Each bind compares its row with selectedPosition, so a change to that field shows only once the
 * rows are rebound. Every bound row gets a new CarouselHeaderClickListener built from this
 * adapter, its holder and the bound position.
 */
package app.ui2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CarouselActionListener;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class CarouselHeaderAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list itself, not a copy, so changes made to it elsewhere appear here
     * only after a notify call on the adapter.
     */
    public final ArrayList<String> items;
    /**
     * Set only while the selected row is being bound, so it stays null until that row is first
     * bound; afterwards it is the indicator view of that bind.
     */
    public View selectedView;
    public int selectedPosition;
    public final CarouselActionListener listener;

    public CarouselHeaderAdapter(ArrayList<String> products, CarouselActionListener listener) {
        this.items = products;
        this.listener = listener;
        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CarouselHeaderViewHolder headerHolder = (CarouselHeaderViewHolder) holder;
        String header = items.get(position);
        headerHolder.headerText.setText(header);
        View view = headerHolder.indicator;
        // Unselected rows are cleared to transparent and GONE here because a recycled holder may
        // still carry the visible indicator of a row that was selected earlier.
        if (selectedPosition == position) {
            view.setBackgroundColor(BaseNavigationActivity.themedResources.getColor
                    (R.color.ul_theme_background, null));
            view.setVisibility(View.VISIBLE);
            selectedPosition = position;
            selectedView = view;
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setVisibility(View.GONE);
        }
        // The listener captures the position of this bind, so it has to be replaced on each
        // rebind, which this line does.
        headerHolder.headerRow.setOnClickListener(
                new CarouselHeaderClickListener(this, headerHolder, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.carousel_header_row, parent, false);
        return new CarouselHeaderViewHolder(view);
    }

    public final class CarouselHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerText;
        public final View indicator;
        public final LinearLayout headerRow;

        public CarouselHeaderViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.tvCarouselHeader);
            indicator = view.findViewById(R.id.bottom_indicator);
            headerRow = view.findViewById(R.id.llHeaderRow);
        }
    }
}
