/*
 * Lists products and the number of days tied to each, read from a JSON array stored as dashboard
 * data. Each JSON element becomes an ImageItem, with product and thumbnail image URLs looked up by
 * item code from a product image cursor. The items are shown in a vertical RecyclerView and sorted
 * by days in descending order.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.SkuNotPurchaseAdapter;
import app.db2.DbCommon;
import app.model2.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SKUNotPurchase extends BaseNavigationActivity {
	public RecyclerView skuRecyclerView;
	public ArrayList<ImageItem> skuItems;

    @Override
    public final int getContentLayoutId() {
        return R.layout.skunotpurchase;
    }

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try
		{
			AppLogger.trace("onCreate ", "SKUNotPurchaseActivity", 2, "TRACE", false);
			registerInstanceReceiver("SKUNotPurchaseActivity");
			setActionBar(null, getResources().getString(R.string.title_activity_sku_not_purchased), 0, 0);
			loadSkuNotPurchased();
		}
		catch (Exception e)
		{
			AppLogger.logException("onCreate", e, "SKUNotPurchaseActivity", true);
		}
	}

	public final void loadSkuNotPurchased() {
		// One cursor variable is reused for every item, so it is closed before each new query and
		// again in finally.
		Cursor imageListCursor = null;
		try {
			skuRecyclerView = (RecyclerView) findViewById(R.id.skuRecyclerview);
			skuRecyclerView.setLayoutManager(new LinearLayoutManager(SKUNotPurchase.this, RecyclerView.VERTICAL, false));
			String jsonArrayList = DbCommon.getDashboardData(6, -1);
			String productUrl = "";
			String productUrlThumb = "";
			// An empty string shows nothing and leaves skuItems null.
			if (!jsonArrayList.equals("")) {
				skuItems = new ArrayList<>();

				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(jsonArrayList);
					String jsonLength = "initSKUNotPurchased jsonArray: " + jsonArray.length();
					AppLogger.trace(jsonLength, "CustomerHomeFragment", 2, "TRACE", false);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// A missing key makes getString or getInt throw JSONException, which ends
						// the loop; items read before it are still shown. The keys must match the
						// stored JSON exactly as written.
						String itemCode = jsonObject.getString("item_code");
						String itemDesc = jsonObject.getString("item_desc");
						String itemDescA = jsonObject.getString("item_desc_a");
						int days = jsonObject.getInt("days");
						String lastModifiedDateTime = jsonObject.getString("last_modifed_Date_time");
						// product image url and thumbnail image url
						productUrl = "";
						productUrlThumb = "";
						if (imageListCursor != null && !imageListCursor.isClosed())
							imageListCursor.close();
						imageListCursor = DbCommon.getProductImageCursor(itemCode);
						// The loop reads every image row, so when several match, the last row's
						// URLs are used; with none, both URLs stay empty.
						if (imageListCursor !=null && imageListCursor.moveToFirst()) {

							do {
								productUrl = imageListCursor.getString(imageListCursor.getColumnIndexOrThrow("ProductImageURL"));
								productUrlThumb = imageListCursor.getString(imageListCursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));

							} while (imageListCursor.moveToNext());

						}
						skuItems.add(new ImageItem(itemCode, days, lastModifiedDateTime, itemDesc, itemDescA, productUrl, productUrlThumb));
					}
				} catch (
						JSONException ex) {
					AppLogger.logException("initSKUNotPurchased - JSONdata", ex, "CustomerHomeFragment", true);
				}
				SkuNotPurchaseAdapter adapter = new SkuNotPurchaseAdapter(SKUNotPurchase.this, skuItems);
				skuRecyclerView.setAdapter(adapter);
				// sorting in descending order.
				Collections.sort(skuItems, new DaysComparator());
			}
		} catch (Exception ex) {
			AppLogger.logException("initSKUNotPurchased", ex, "SKUNotPurchaseActivity", true);
		} finally {
			if (imageListCursor != null && !imageListCursor.isClosed())
				imageListCursor.close();
		}
	}

	/**
	 * Compares o2's days to o1's, which sorts larger day counts first; for items with 3 and 10
	 * days, compare returns Integer.compare(10, 3) = 1, so the 10-day item comes first. Both
	 * arguments must be ImageItem or the cast throws.
	 */
	public final class DaysComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int compareTo = Integer.compare(((ImageItem) o2).days, ((ImageItem) o1).days);
			return compareTo;
		}

	}
}
