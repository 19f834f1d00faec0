/*
 * Binds hierarchy rows from a cursor into a RecyclerView, each showing a localized name, an
 * optional item-count badge and a category image. bindItem picks the name column by the app
 * language and shows ItemCount only when it is positive. It loads ImageURL through Glide with a
 * placeholder and a cache signature, and attaches a HierarchyRowClickListener with the cursor and
 * position.
 */
package app.ui2;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.callbacks.CursorItemCallback;
import app.view.ViewInflater;
import app.ui.listeners.OrderHierarchyClickListener;

/**
 * An {@link RecyclerView.Adapter Adapter} used to bind a {@link Cursor} to a list of items in a
 * {@link RecyclerView}.
 */
public final class HierarchyAdapter extends CursorRecyclerAdapter {

	public final Context context;
	public final CursorItemCallback itemClickListener;

	public HierarchyAdapter(Context context, Cursor cursor, OrderHierarchyClickListener itemClickListener) {
		super(context, cursor);
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	@Override
	@NonNull
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = ViewInflater.inflate(parent, R.layout.order_hierarchylist_row, parent, false);
		return new HierarchyViewHolder(itemView);
	}

	@Override
	public final void bindItem(@NonNull RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		// The name column depends on the selected language
		String nameColumn = (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.DEFAULT_LANGUAGE)) ? "Hierarchy_Name" : "Hierarchy_NameA";
		HierarchyViewHolder viewHolder = (HierarchyViewHolder) holder;
		int count = cursor.getInt(cursor.getColumnIndex("ItemCount"));
		TextView itemCount = viewHolder.qtyText;
		// Zero or a negative count hides the badge with INVISIBLE, so it still takes its space and
		// the row keeps its layout.
		if (count > 0) {
			itemCount.setVisibility(View.VISIBLE);
			itemCount.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("ItemCount"))));
		} else {
			itemCount.setVisibility(View.INVISIBLE);
		}

        ImageView img = viewHolder.categoryImage;
        String imgURL = cursor.getString(cursor.getColumnIndex("ImageURL"));
        if (imgURL != null && imgURL.length() > 0) {
			BaseRequestOptions<RequestOptions> options = new RequestOptions();
            // The placeholder shown while the image loads is all_products for a row whose name in
            // the chosen column equals All ignoring case, and category_default otherwise.
            options.placeholder((cursor.getString(cursor.getColumnIndex(nameColumn)).equalsIgnoreCase("All")) ?
                    R.drawable.all_products : R.drawable.category_default);
            // Using ModifiedDateTime as the signature makes it part of Glide's cache key, so a row
            // whose modified time changes loads the image again instead of reusing the cached one
            // for the same URL.
            options.signature(new ObjectKey(cursor.getString(cursor.getColumnIndex("ModifiedDateTime"))));
			Glide.with(context).load(imgURL).apply(options).into(img);
        } else
            img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_default));

		viewHolder.mainLayout.setVisibility(View.VISIBLE);
		viewHolder.codeText.setVisibility(View.GONE);

		// Like the placeholder check, an All name is replaced by the LbTxt_All string for display
		// only.
		String DisplayName = cursor.getString(cursor.getColumnIndex(nameColumn)).equalsIgnoreCase("All") ? context.getResources().getString(R.string.LbTxt_All) : cursor.getString(cursor.getColumnIndex(nameColumn));
		viewHolder.descriptionText.setText(DisplayName);
		viewHolder.codeText.setText(cursor.getString(cursor.getColumnIndex("Selected_Hierarchy_Code")));

        CommonUtils.tintBackgroundBlue(context, itemCount);
        // A new listener per bind captures this row's position together with the cursor.
        HierarchyRowClickListener clickListener = new HierarchyRowClickListener(itemClickListener, cursor, position);
        viewHolder.itemView.setOnClickListener(clickListener);
    }

    /**
     * The ViewHolder object used to hold the TextViews of each row
     */
    public final class HierarchyViewHolder extends RecyclerView.ViewHolder {
		public final TextView codeText, descriptionText, qtyText;
		public final  ImageView categoryImage;
		public final LinearLayout mainLayout;

		public HierarchyViewHolder(View itemView) {
			super(itemView);
			codeText = itemView.findViewById(R.id.tvHierarchyCode);
			descriptionText = itemView.findViewById(R.id.tvHierarchyDescription);
			qtyText = itemView.findViewById(R.id.tvHierarchyQty);
			categoryImage = itemView.findViewById(R.id.ivCatogary);
			mainLayout = itemView.findViewById(R.id.llmain);
			// Uses the enclosing adapter's context, which is why the holder is a non-static inner
			// class.
			CommonUtils.tintBackgroundBlue(context, qtyText);
        }
    }
}
