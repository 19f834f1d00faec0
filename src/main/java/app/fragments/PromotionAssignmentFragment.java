/*
 * Shows the product groups assigned to a promotion as rows of code, description, quantity and
 * unit, with a coloured separator above each row. On view creation, plan number and quantities are
 * copied from static fields of QPSAchievementDetailsActivity. Rows are then loaded through
 * PromotionRepository for the promotion selected in QPSAchievementActivity.promoList. Later,
 * resetAndReload takes fresh statics and clears them, and refreshAssignments re-queries
 * RtProductGroup directly, scaling quantities by target over base. Both loaders fill the shared
 * list al with maps keyed by six column names, which PromotionListAdapter reads by index.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.logging.AppLogger;
import app.sales.PromotionRepository;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Fragment to show promotion assignments (product groups)
 */
public class PromotionAssignmentFragment extends Fragment {
	/**
	 * Renders each row map as up to six text cells sized by the weights array; with the weights
	 * and count used in this fragment, only the first four cells (code, description, quantity,
	 * unit) are shown.
	 */
	public final class PromotionListAdapter extends BaseAdapter {
		public String[] columns;
		public ArrayList<HashMap<String, String>> rows;
		public Context context;
		public int layoutResId;
		/**
		 * weight1 is the row's weight and weight sum, and weight2 to weight7 are the weights of
		 * tv1 to tv6; any weight the array lacks stays 0. With the fragment's five-entry array,
		 * weight1 is 2.0, tv1 to tv4 get 0.5 each, and tv5 and tv6 get 0.
		 */
		public float weight1 = 0, weight2 = 0, weight3 = 0, weight4 = 0, weight5 = 0, weight6 = 0, weight7 = 0;
		/**
		 * Number of leading cells kept visible: getView hides tv6 when this is below 6, tv5 when
		 * below 5, and so on down to tv2.
		 */
		public int count;
		/**
		 * Position drawn with the green background; -1 matches no position, so no row is
		 * highlighted until this is set.
		 */
		public int selectedIndex;
		public final class ViewHolder {
			public TextView tv1, tv2, tv3, tv4, tv5, tv6;
			public LinearLayout lstRow;
			public LinearLayout linSeperator;
		}
		/**
		 * Cell indexes 1 to 5 (tv2 to tv6) to right-align with 8 px of right padding; the list
		 * starts empty, so no cell is aligned by default.
		 */
		public ArrayList<Integer> arHighlightPos;


		/**
		 * A weights array shorter than seven leaves the remaining weights at 0; a null array
		 * throws inside the try and is only logged, leaving columns unset.
		 */
		public PromotionListAdapter(FragmentActivity context, String[] columnNames,
									ArrayList<HashMap<String, String>> rows, float[] weights) {
			try {
				this.context = context;
				LayoutInflater.from(context);

				this.rows = rows;
				this.layoutResId = R.layout.common_listview;


				columns = columnNames;
				if (weights.length > 0)
					weight1 = weights[0];
				if (weights.length > 1)
					weight2 = weights[1];
				if (weights.length > 2)
					weight3 = weights[2];
				if (weights.length > 3)
					weight4 = weights[3];
				if (weights.length > 4)
					weight5 = weights[4];
				if (weights.length > 5)
					weight6 = weights[5];
				if (weights.length > 6)
					weight7 = weights[6];
				// Fixed at 4, which hides tv5 and tv6 whatever the number of columns.
				count = 4;
				selectedIndex = -1;
				arHighlightPos = new ArrayList<Integer>();

			} catch (Exception ex) {
                AppLogger.logException("ListViewAdapter", ex,
                        this.getClass().getSimpleName(), true);
						}
		}
		
		public final int getCount() {
			return rows.size();
		}
		
		/**
		 * Returns the position itself rather than the row map.
		 */
		public final Object getItem(int index) {
			return index;
		}

		public final long getItemId(int index) {
			return index;
		}
		
		/**
		 * Reuses the ViewHolder tagged on a recycled row, then sets layout, text, visibility,
		 * background and separator again for position ptr, since a recycled view keeps the state
		 * its previous position left.
		 */
		public final View getView(int ptr, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
				ViewHolder holder;
				if (vi == null) {
					holder = new ViewHolder();
					vi = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate
							(layoutResId, null);

					// Reference to the Views.
					holder.lstRow = (LinearLayout)vi.findViewById(R.id.lstRow1);
					// The row layout must provide lstRow1, tv1 to tv6 and linPromoSeparator; a
					// missing id leaves a null holder field, and binding then fails inside the
					// inner catch.
					holder.tv1 = (TextView)vi.findViewById(R.id.tv1);
					holder.tv2 = (TextView)vi.findViewById(R.id.tv2);
					holder.tv3 = (TextView)vi.findViewById(R.id.tv3);
					holder.tv4 = (TextView)vi.findViewById(R.id.tv4);
					holder.tv5 = (TextView)vi.findViewById(R.id.tv5);
					holder.tv6 = (TextView)vi.findViewById(R.id.tv6);
					holder.linSeperator = (LinearLayout) vi.findViewById(R.id.linPromoSeparator);

					vi.setTag(holder);

				} else
					holder = (ViewHolder)vi.getTag();

				// A recycled view carrying no holder tag is returned unbound.
				if (holder == null) {
					return vi;
				}

				try {
					HashMap<String, String> map = rows.get(ptr);

					// The row's weight sum equals weight1, so with 2.0 and four visible cells at
					// 0.5 each, every cell takes a quarter of the space left after its fixed
					// table_column_width.
					holder.lstRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight1));
					holder.lstRow.setWeightSum(weight1);

					holder.tv1.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LinearLayout.LayoutParams.WRAP_CONTENT,
							weight2));
					holder.tv1.setText(map.get(columns[0]));
					// Each later cell is made visible first because a recycled row may have hidden
					// it; the count checks below can hide it again.
					if (columns.length > 1) {
						holder.tv2.setVisibility(View.VISIBLE);
						holder.tv2.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LinearLayout.LayoutParams.WRAP_CONTENT,
								weight3));
						if (arHighlightPos.contains(1)) {
							holder.tv2.setGravity(Gravity.RIGHT | Gravity.END);
							holder.tv2.setPadding(0, 0, 8, 0);
						}
						holder.tv2.setText(map.get(columns[1]));
					}
					if (columns.length > 2) {
						holder.tv3.setVisibility(View.VISIBLE);
						holder.tv3.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LinearLayout.LayoutParams.WRAP_CONTENT,
								weight4));
						if (arHighlightPos.contains(2)) {
							holder.tv3.setGravity(Gravity.RIGHT | Gravity.END);
							holder.tv3.setPadding(0, 0, 8, 0);
						}
						holder.tv3.setText(map.get(columns[2]));
					}
					if (columns.length > 3) {
						holder.tv4.setVisibility(View.VISIBLE);
						holder.tv4.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LinearLayout.LayoutParams.WRAP_CONTENT,
								weight5));
						if (arHighlightPos.contains(3)) {
							holder.tv4.setGravity(Gravity.RIGHT | Gravity.END);
							holder.tv4.setPadding(0, 0, 8, 0);
						}
						holder.tv4.setText(map.get(columns[3]));
					}
					if (columns.length > 4) {
						holder.tv5.setVisibility(View.VISIBLE);
						holder.tv5.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LinearLayout.LayoutParams.WRAP_CONTENT,
								weight6));
						if (arHighlightPos.contains(4)) {
							holder.tv5.setGravity(Gravity.RIGHT | Gravity.END);
							holder.tv5.setPadding(0, 0, 8, 0);
						}
						holder.tv5.setText(map.get(columns[4]));
					}
					if (columns.length > 5) {
						holder.tv6.setVisibility(View.VISIBLE);
						holder.tv6.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LinearLayout.LayoutParams.WRAP_CONTENT,
								weight7));
						if (arHighlightPos.contains(5)) {
							holder.tv6.setGravity(Gravity.RIGHT | Gravity.END);
							holder.tv6.setPadding(0, 0, 8, 0);
						}
						holder.tv6.setText(map.get(columns[5]));
					}

					// A zero weight hides the first or second cell whatever the columns; with the
					// fragment's weights neither is hidden.
					if (weight2 == 0) {
						holder.tv1.setVisibility(View.GONE);
					}

					if (weight3 == 0) {
						holder.tv2.setVisibility(View.GONE);
					}

					// With count at 4 only tv6 and tv5 are hidden, so groupNumber and condition
					// are set as text but never shown.
					if (count < 6)
						holder.tv6.setVisibility(View.GONE);

					if (count < 5)
						holder.tv5.setVisibility(View.GONE);

					if (count < 4)
						holder.tv4.setVisibility(View.GONE);

					if (count < 3)
						holder.tv3.setVisibility(View.GONE);

					if (count < 2)
						holder.tv2.setVisibility(View.GONE);

					// Highlight selected row
					if (ptr == selectedIndex) {
						// Large screens use the _large variants of the row drawables.
						if ((context.getResources().getConfiguration().screenLayout
								& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
							holder.lstRow.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
						} else {
							holder.lstRow.setBackgroundResource(R.drawable.lstrow_dullgreen);
						}
					} else {
						if ((context.getResources().getConfiguration().screenLayout
								& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
							holder.lstRow.setBackgroundResource(R.drawable.lstrow_large);
						} else {
							holder.lstRow.setBackgroundResource(R.drawable.lstrow);
						}
					}

					// Separator: blue for OR, red for AND, grey where a new group starts
					holder.linSeperator.setVisibility(View.VISIBLE);
					// Both reads here need columns to hold at least six names; otherwise the
					// exception is logged by the inner catch and the row stays partly bound.
					if(ptr > 0) {
						if (map.get(columns[5]).equals("OR")) {
							holder.linSeperator.setBackgroundColor(Color.BLUE);
						} else {
							holder.linSeperator.setBackgroundColor(Color.RED);
						}
						// This check runs last, so a group change overrides the condition colour:
						// after a group 1 row, the first group 2 row is grey even when its
						// condition is OR.
						if(!map.get(columns[4]).equals(rows.get(ptr - 1).get(columns[4])))holder.linSeperator.setBackgroundColor(Color.parseColor("#696969"));

					} else {
						// The first row has no predecessor to compare with, so it takes the
						// color_lin_seperator resource; getResources here is the enclosing
						// fragment's.
						holder.linSeperator.setBackgroundColor(getResources().getColor(R.color.color_lin_seperator));
					}
				} catch (Exception ex) {
					// Binding failures are logged, and the partly bound view is still returned.
					AppLogger.logException("getView", ex, this.getClass().getSimpleName(), true);
				}
				return vi;
			} catch (Exception ex1) {
                AppLogger.logException("getView", ex1, this.getClass().getSimpleName(), true);
				return vi;
			}
		}
	}
	
	
	public ListView listView;
	/**
	 * Set only by refreshAssignments; the first load gives the list an adapter without storing it
	 * here.
	 */
	public PromotionListAdapter adapter;
	/**
	 * Weights passed to every adapter: row weight 2.0 and 0.5 for each of tv1 to tv4.
	 */
	public float[] col = null;
	/**
	 * Row maps shared with the adapter; refreshAssignments clears and refills this same list.
	 */
	public ArrayList<HashMap<String, String>> al;
	/**
	 * Copied from QPSAchievementDetailsActivity statics; refreshAssignments queries by
	 * promoPlanNumber and scales quantities by targetQuantity / baseQuantity.
	 */
	public int promoPlanNumber, targetQuantity, baseQuantity;
	public View rootView;

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion_details_assignment, container, false);

        // rootView must be set first because initVariables finds the list view in it, and
        // initVariables must run before loading because it creates al and sets listView.
        initVariables();
        loadPromotionAssignmentData();
        return rootView;
    }

    private void initVariables() {
        try {
            al = new ArrayList<HashMap<String, String>>();
            col = new float[]{(float) 2.0, (float) 0.5, (float) 0.5, (float) 0.5, (float) 0.5};
			this.listView = (ListView) rootView.findViewById(R.id.listView_promotionAssignment);
			// Reads the statics as they are now; resetAndReload zeroes them, so a later view
			// creation reads 0 unless they are set again.
			promoPlanNumber = QPSAchievementDetailsActivity.promoPlanNo;
			targetQuantity = QPSAchievementDetailsActivity.targetQuantity;
			baseQuantity = QPSAchievementDetailsActivity.baseQuantity;
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "QPSAchievementList", true);
        }
    }
	
	/**
	 * Builds the first row list for the promotion at QPSAchievementDetailsActivity.promoIndex,
	 * showing quantities as stored, with no target scaling.
	 */
	private void loadPromotionAssignmentData() {
        try {
			AppLogger.trace("loadPromotionAssignmentData", "QPSAchievementList", 2, "TRACE", false);
			String[] columns = {"code", "items", "qty", "uom", "groupNumber", "condition"};

			PromotionRepository repository = new PromotionRepository(0);
			Cursor promoAssignmentCursor;

			// A non-empty quota code takes precedence; only a null or empty one falls back to the
			// promotion plan number.
			if (QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode != null &&
					QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode.length() != 0){
				promoAssignmentCursor = repository.getPromoProductGroupByQuotaCode(QPSAchievementActivity.promoList
								.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode,
						false);
			} else {
				promoAssignmentCursor = repository.getPromoProductGroup(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionPlanNumber,
						false);
			}

			// By default ItemDescriptionA is shown with ItemDescription as fallback; when the
			// language setting is unset, empty or English, the two swap.
			String titleDescription = "ItemDescriptionA";
			String fieldName = "ItemDescription";
			if (AppPreferences.language == null || AppPreferences.language.length() == 0 ||
					AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				fieldName = "ItemDescriptionA";
				titleDescription = "ItemDescription";
			}

			if (promoAssignmentCursor != null) {
				if (promoAssignmentCursor.moveToFirst()) {
					do {
						HashMap<String, String> hashMap = new HashMap<String, String>();

						String value;
						value = promoAssignmentCursor.getString(promoAssignmentCursor.getColumnIndex(
								titleDescription));
						if (value == null || value.length() == 0)
							value = promoAssignmentCursor.getString(promoAssignmentCursor.getColumnIndex(
									fieldName));

						// Code, quantity and unit are read by position (2, 6 and 5), so the
						// cursor's column order must place them there, as the query in
						// refreshAssignments does.
						String code = promoAssignmentCursor.getString(2);
						String itemQty = promoAssignmentCursor.getString(6);
						String UOM = promoAssignmentCursor.getString(5);
						String condition = "AND";
						// A quantity that parses to 0 marks the item as an OR alternative, and any
						// other value as AND: "0" gives OR, "3" gives AND.
						if (CommonUtils.stringToInt(itemQty) == 0) {
							condition = "OR";
						}
						hashMap.put(columns[0], code);
						hashMap.put(columns[1], value);
						hashMap.put(columns[2], itemQty);
						hashMap.put(columns[3], UOM);
						hashMap.put(columns[4], promoAssignmentCursor.getString(promoAssignmentCursor.getColumnIndex("GroupNumber")));
						hashMap.put(columns[5], condition);

						al.add(hashMap);

					}
					while (promoAssignmentCursor.moveToNext());
				}
				// The adapter is set only when a cursor came back, so a null cursor leaves the
				// list without one.
				promoAssignmentCursor.close();
				listView.setAdapter(new PromotionListAdapter(getActivity(), columns, al, col));
			} // Cursor Null Check Ends
		} catch (Exception ex) {
            AppLogger.logException("loadPromotionAssignmentData", ex, "QPSAchievementList", true);
        }
    }

	/**
	 * Load Promotion Assignment using RtProductGroup table.
	 *
	 */
	public final void refreshAssignments() {
		// Rebuilds al from RtProductGroup joined to RtProduct for the groups RtPromotionControl
		// lists under promoPlanNumber, scales non-zero quantities when the target exceeds the
		// base, and installs a new adapter kept in the adapter field.
		try {
			AppLogger.trace("loadAssignmentForSlab", "QPSAchievementList", 2, "TRACE", false);

			// The current adapter still holds this list, so if no cursor comes back that adapter
			// is left with an empty list.
			al.clear();

			String[] columns = {"code", "items", "qty", "uom", "groupNumber", "condition"};

			SyncState openHelperManager = SyncState.getInstance();
			int promoPlanNumber = this.promoPlanNumber;
			Cursor promoCursor = null;
			LinkedHashMap filters = new LinkedHashMap();
			try {
				filters.put("\\?PromoPlanNumber", String.valueOf(promoPlanNumber));

				// The SELECT order fixes positions 2 (ItemCode), 5 (UnitsOfMeasure) and 6
				// (Quantity) read below; reordering it breaks the row mapping.
				String promoQuery = "SELECT A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode,B.ItemDescription AS ItemDescription,B.ItemDescriptionA AS ItemDescriptionA,B.UnitsOfMeasure AS UnitsOfMeasure,A.Quantity AS Quantity FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)";
				// With product hierarchy on, a UNION adds products whose HierarchyCode starts with
				// the group's ProductHierarchyCode, limited to IsBUOM = 1 and item types 1, 3 and
				// 4: group code "AB" matches product hierarchy "AB12". UNION also drops rows found
				// by both halves.
				if (openHelperManager.useProductHierarchy) {
					promoQuery = "SELECT A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode,B.ItemDescription AS ItemDescription,B.ItemDescriptionA AS ItemDescriptionA,B.UnitsOfMeasure AS UnitsOfMeasure,A.Quantity AS Quantity FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber) UNION SELECT  A.GroupNumber AS GroupNumber,B.ItemNumber AS ItemNumber,B.ItemCode AS ItemCode,B.ItemDescription AS ItemDescription,B.ItemDescriptionA AS ItemDescriptionA,B.UnitsOfMeasure AS UnitsOfMeasure,A.Quantity AS Quantity FROM RtProductGroup AS A INNER JOIN RtProduct AS B ON (A.ProductHierarchyCode = SUBSTR(B.HierarchyCode, 1, LENGTH(A.ProductHierarchyCode)) AND B.IsBUOM = 1 AND ItemTypeCode IN (1,3,4))  WHERE A.GroupNumber IN (SELECT AssignmentGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)";
				}
				if (!promoQuery.equals("")) {
					promoCursor = openHelperManager.getXsdDbAdapter().getRecordsWithParams(promoQuery, filters);
				}
			} catch (Exception ex) {
                // A failed query is logged and leaves promoCursor null, so no new adapter is
                // built.
                AppLogger.logException("getPromotionAssignmentForSlab" , ex,
                        PromotionRepository.class.getSimpleName(), true);
			} finally {
				// The filter map is emptied whether or not the query succeeded.
				filters.clear();
			}
			String titleDescription = "ItemDescriptionA";
			String fieldName = "ItemDescription";
			if (AppPreferences.language == null || AppPreferences.language.length() == 0 ||
					AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
				fieldName = "ItemDescriptionA";
				titleDescription = "ItemDescription";
			}

			if (promoCursor != null) {
				if (promoCursor.moveToFirst()) {
					do {
						HashMap<String, String> hashMap = new HashMap<String, String>();

						String value;
						value = promoCursor.getString(promoCursor.getColumnIndex(
								titleDescription));
						if (value == null || value.length() == 0)
							value = promoCursor.getString(promoCursor.getColumnIndex(
									fieldName));

						String code = promoCursor.getString(2);
						String itemQty = promoCursor.getString(6);
						String UOM = promoCursor.getString(5);
						String condition = "AND";
						// Zero-quantity OR rows are never scaled; only AND rows are, and only when
						// the target exceeds the base.
						if (CommonUtils.stringToInt(itemQty) == 0) {
							condition = "OR";
						} else if (targetQuantity > baseQuantity) {
							// Scale the quantity by the target / base ratio
							double qty = (double) targetQuantity / baseQuantity * CommonUtils.stringToDouble
									(itemQty);
							// The scaled value is truncated, not rounded: target 25, base 10 and
							// quantity 3 give 7.5, shown as 7. A base of 0 with a positive target
							// makes the ratio infinite, and the cast yields Integer.MAX_VALUE for
							// a positive quantity.
							itemQty = String.valueOf((int) qty);
						}
						hashMap.put(columns[0], code);
						hashMap.put(columns[1], value);
						hashMap.put(columns[2], itemQty);
						hashMap.put(columns[3], UOM);
						hashMap.put(columns[4], promoCursor.getString(promoCursor.getColumnIndex("GroupNumber")));
						hashMap.put(columns[5], condition);

						al.add(hashMap);

					}
					while (promoCursor.moveToNext());
				}
				promoCursor.close();
				// A fresh adapter is built on every refresh and kept in the adapter field so
				// resetAndReload can notify it.
				adapter = new PromotionListAdapter(getActivity(), columns, al, col);
				listView.setAdapter(adapter);
			} // Cursor Null Check Ends
		} catch (Exception ex) {
            AppLogger.logException("loadAssignmentForSlab", ex,
                    getClass().getSimpleName(), true);
		}
	}

	/**
	 * Reload the promotion assignment using the values set in QPSAchievementDetailsActivity
	 */
	public final void resetAndReload() {
		// Consumes the values left in the activity's statics: copies them into this fragment, then
		// zeroes them so they are not applied again, then rebuilds the list. Copying must come
		// before zeroing.
		try {
			promoPlanNumber = QPSAchievementDetailsActivity.promoPlanNo;
			targetQuantity = QPSAchievementDetailsActivity.targetQuantity;
			baseQuantity = QPSAchievementDetailsActivity.baseQuantity;

			QPSAchievementDetailsActivity.promoPlanNo = 0;
			QPSAchievementDetailsActivity.targetQuantity = 0;
			QPSAchievementDetailsActivity.baseQuantity = 0;

			refreshAssignments();
			// If no refresh has ever produced an adapter, adapter is null here and the exception
			// is only logged.
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "QPSAchievementList", true);
        }
	}
}
