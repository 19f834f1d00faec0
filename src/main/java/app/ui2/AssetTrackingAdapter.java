/*
 * Binds cursor rows to asset list rows in a RecyclerView, showing the AssetDescription column as
 * text and an indicator icon picked from the IsVerified, RouteRemark and AssetPhotoPath columns.
 * onCreateViewHolder inflates row_asset_selection into an AssetViewHolder. bindItem, the cursor
 * base adapter's per-row hook, reads the columns from the cursor it is given and fills that
 * holder. Each bind also attaches a new click listener carrying the cursor and position, and a
 * long-click listener carrying the holder and position.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.listeners.CursorItemClickListener;
import app.callbacks.DocumentActionListener;
import app.view.ViewInflater;
import app.ui.listeners.AssetListItemListener;

public final class AssetTrackingAdapter extends CursorRecyclerAdapter {

	public final Context context;
	public final CursorItemClickListener itemClickListener;
	public final DocumentActionListener itemLongClickListener;
	/**
	 * These fields are overwritten on every bindItem call, so between binds they hold the values
	 * of whichever row was bound last, not of any particular row.
	 */
	public String photoPath, remark;
	public int verified;

	public AssetTrackingAdapter(Context context, Cursor cursor, AssetListItemListener itemClickListener, DocumentActionListener itemLongClickListener) {
		super(context, cursor);
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.itemLongClickListener = itemLongClickListener;
	}

	@Override
	@NonNull
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = ViewInflater.inflate(parent, R.layout.row_asset_selection, parent, false);
			return new AssetViewHolder(itemView);
	}

	@Override
	public final void bindItem(@NonNull RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		AssetViewHolder viewHolder = (AssetViewHolder) holder;
		try {
			TextView descriptionText = viewHolder.descriptionText;
			ImageView indicatorImage = viewHolder.indicatorImage;
			View itemView = viewHolder.itemView;

			// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; the
			// catch below logs it, and the rest of this row, including its listeners and icon,
			// stays as the recycled holder had it.
			descriptionText.setText(cursor.getString(cursor.getColumnIndexOrThrow("AssetDescription")));
			photoPath = cursor.getString(cursor.getColumnIndexOrThrow("AssetPhotoPath"));
			verified = cursor.getInt(cursor.getColumnIndexOrThrow("IsVerified"));
			remark = cursor.getString(cursor.getColumnIndexOrThrow("RouteRemark"));

			// Listeners are rebuilt on each bind so they carry this row's position rather than the
			// one the recycled holder showed before.
			itemView.setOnClickListener(new RowClickListener(itemClickListener, cursor, position));
			itemView.setOnLongClickListener(new PositionLongClickListener(viewHolder, position));

			indicatorImage.setVisibility(View.VISIBLE);

			// Indicator: verified, else remarks, else photo captured, else default
			Drawable d;
			if (verified == 1){
				d = context.getResources().getDrawable(2131231449);
			} else {
				// A null remark counts as empty, so for example IsVerified 0, RouteRemark null and
				// AssetPhotoPath set gives photo_captured.
				if (remark == null || remark.equals("")) {
					if (photoPath != null && photoPath.length() != 0) {
						d = context.getResources().getDrawable(R.drawable.photo_captured);
					} else {
						d = context.getResources().getDrawable(R.drawable.asset_tracking_default);
					}
				} else {
					d = context.getResources().getDrawable(R.drawable.reasons);
				}
			}
			indicatorImage.setImageDrawable(d);
		} catch (Exception e) {
			AppLogger.logException("AssetTrackingAdapter:onBindViewHolder", e, "ReturnDamageAdapter", true);
		}
	}

	/**
	 * The ViewHolder object used to hold the TextViews of each row
	 */
	public final class AssetViewHolder extends RecyclerView.ViewHolder {
		/** The adapter that binds this row; its click listeners reach it here. */
		public final AssetTrackingAdapter adapter = AssetTrackingAdapter.this;

		public final TextView descriptionText;
		public final ImageView indicatorImage;

		public AssetViewHolder(View itemView) {
			super(itemView);
			descriptionText = itemView.findViewById(R.id.tvAssetDescription);
			RelativeLayout relAssetSelectionRow = itemView.findViewById(R.id.relAssetSelectionRow);
			indicatorImage = itemView.findViewById(R.id.imgIndicator);
		}
	}
}
