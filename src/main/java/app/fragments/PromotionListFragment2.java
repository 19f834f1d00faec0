/*
 * Lists the ranges of the promotion chosen on the QPS achievement screens as a multi-column table.
 * onCreateView picks column weights by AppConfig.showMaxAndRepeat, initViews hides some header
 * cells and creates the row list, and loadRows queries PromotionRepository by quota code or plan
 * number, turning each cursor row into a map keyed by column names. The inner PromotionAdapter
 * draws those maps into up to six text views and draws a separator where the plan number changes.
 * Long presses on qualification or assignment cells write the plan number and quantities into
 * static fields of QPSAchievementDetailsActivity and ask it to switch tab.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.PromotionRepository;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionListFragment2 extends Fragment
{

    /**
     * Index 0 is the row layout's weight sum, and indexes 1 to 6 are the weights of column1 to
     * column6 in PromotionAdapter; onCreateView must fill this before loadRows passes it to the
     * adapter.
     */
    public float[] columnWeights = null;

    public ListView                                listView;
    public PromotionListFragment2.PromotionAdapter adapter;
    /**
     * The same list object is handed to PromotionAdapter, so clearing or refilling it here changes
     * what the adapter shows.
     */
    public ArrayList<HashMap<String, String>>      rows;
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            AppLogger.trace("onCreateView", "QPSAchievementList", 2, "TRACE", false);

            //Promotions
            rootView = inflater.inflate(R.layout.fragment_promotion_details_min_max, container, false);
            // The wide weights add up: 1.2 + 1.2 + 1.2 + 1.7 + 1.2 + 1.8 = 8.3, matching the sum
            // at index 0. In the narrow set, four columns of 0.5 make 2.0, and columns 5 and 6 get
            // weight 0 because that array has only five entries.
            if (AppConfig.showMaxAndRepeat != 0)
            {
                columnWeights = new float[]{8.3f, 1.2f, 1.2f, 1.2f, 1.7f, 1.2f, 1.8f};
            }
            else
            {
                columnWeights = new float[]{2.0f, 0.5f, 0.5f, 0.5f, 0.5f};
            }

            // initViews must come first, since it finds listView and creates rows, and loadRows
            // uses both.
            initViews();

            loadRows();

        }
        catch (Exception e)
        {
            AppLogger.logException("onCreateView", e, "QPSAchievementList", true);
        }
        return rootView;
    }

    /**
     * Reads the first row that getMinPromotions returns for the plan: RangeLow for qualification,
     * otherwise PromotionAmount. Yields 0 when the cursor is null, has no rows, or any step
     * throws.
     */
    public final int getMinValue(int promoNumber, boolean isQualification)
    {
        int range = 0;
        try
        {
            Cursor cur = null;
            PromotionRepository pr = new PromotionRepository(0);
            cur = pr.getMinPromotions(promoNumber);

            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    range = cur.getInt((isQualification) ? cur.getColumnIndex("RangeLow") : cur.getColumnIndex("PromotionAmount"));
                }
                cur.close();
            }

        }
        catch (Exception e)
        {
            AppLogger.logException("getMinValues", e, getClass().getSimpleName(), true);
        }

        return range;
    }

    public final void initViews()
    {
        try
        {
            //Max column from the xml
            TextView tvMax = (TextView) rootView.findViewById(R.id.tvMax);

            //Repeat column from the xml
            TextView tvRepeat = (TextView) rootView.findViewById(R.id.tvRepeat);

            //Separator upto 2nd column
            ImageView ivSep2 = (ImageView) rootView.findViewById(R.id.ivSep2);

            //Separator upto 3rd column
            ImageView ivSep3 = (ImageView) rootView.findViewById(R.id.ivSep3);


            listView = (ListView) rootView.findViewById(R.id.listView_promotionMain);

            // These header cells are hidden in both layouts, whatever showMaxAndRepeat says.
            tvMax.setVisibility(View.GONE);
            tvRepeat.setVisibility(View.GONE);
            ivSep2.setVisibility(View.GONE);
            ivSep3.setVisibility(View.GONE);

            // loadRows clears and fills this list, so it must exist before loadRows runs.
            rows = new ArrayList<>();

        }
        catch (Exception e)
        {
            AppLogger.logException("initVariables", e, "QPSAchievementList", true);
        }
    }

    public final void loadRows()
    {
        try
        {
            AppLogger.trace("loadPromotionData", "QPSAchievementList", 2, "TRACE", false);

            rows.clear();

            // Keys of each row map, in display order. The last two, plan number and exclusion
            // option, are stored for separators and long-press handlers but are not shown, which
            // is why the adapter gets columns.length - 2 visible columns. openAssignment and
            // openQualification rebuild these arrays and rely on the same order.
            String[] columns;

            // The wide layout also shows the max and repeat columns
            if (AppConfig.showMaxAndRepeat != 0)
            {
                columns = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
            }
            else
            {
                columns = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
            }

            PromotionRepository pr = new PromotionRepository(0);
            int promotionType = 0;

            Cursor cur = null;

            // The promotion is chosen by the static promoIndex into the static promoList. A
            // non-empty quota code selects ranges by quota code; otherwise they are selected by
            // the promotion plan number.
            if (QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode != null
                    && QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode.length() != 0)
            {
                cur = pr.getPromoRangeWithQuotaCode(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode);
            }
            else
            {
                cur = pr.getPromoAssignment(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionPlanNumber);
            }

            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    do
                    {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // Only the exact string "1" shows as Yes, and any other value shows as No.
                        // A null value throws here, which ends the load in the catch below before
                        // an adapter is set.
                        String repeat = cur.getString(cur.getColumnIndex("RepeatingRange"));

                        if (repeat.equals("1"))
                        {
                            repeat = "Yes";
                        }
                        else
                        {
                            repeat = "No";
                        }

                        // A range basis of 2 labels the minimum with the amount text instead of
                        // the row's QualificationUOM.
                        int qUOM = cur.getInt(cur.getColumnIndex("RangeBasis"));
                        // Read for each row, so each row's promotion unit follows its own type
                        // code.
                        promotionType = cur.getInt(cur.getColumnIndex("PromotionTypeCode"));

                        if (AppConfig.showMaxAndRepeat != 0)
                        {
                            // Numbers are stored as formatted text; openQualification and
                            // openAssignment strip commas before turning them back into integers.
                            hashMap.put(columns[0], CommonUtils.formatDouble(cur.getDouble(cur.getColumnIndex("RangeLow"))));
                            if (qUOM == 2)
                            {
                                hashMap.put(columns[1], getString(R.string.LblText_Promo_UOM_Amt));
                            }
                            else
                            {
                                hashMap.put(columns[1], cur.getString(cur.getColumnIndex("QualificationUOM")));
                            }

                            hashMap.put(columns[2], CommonUtils.formatDouble(cur.getDouble(cur.getColumnIndex("RangeHigh"))));
                            hashMap.put(columns[3], CommonUtils.formatDouble(cur.getDouble(cur.getColumnIndex("PromotionAmount"))));

                            // Like the narrow branch below, this treats 5 like 1 and 6 like 2.
                            if ((promotionType == 1)||(promotionType == 5))
                            {
                                hashMap.put(columns[4], getString(R.string.LblText_Promo_UOM_Amt));
                            }
                            else if ((promotionType == 2)||(promotionType == 6))
                            {
                                hashMap.put(columns[4], "%");
                            }
                            else
                            {
                                hashMap.put(columns[4], cur.getString(cur.getColumnIndex("AssignmentUOM")));
                            }

                            hashMap.put(columns[5], repeat);
                            // Plan number and exclusion option are kept in the map only for the
                            // separator logic in getView and for the long-press handlers.
                            hashMap.put(columns[6], cur.getString(cur.getColumnIndex("PromotionPlanNumber")));
                            hashMap.put(columns[7], cur.getString(cur.getColumnIndex("ExclusionOption")));
                        }
                        else
                        {
                            // Same mapping as the wide branch without max and repeat, so promo
                            // moves to index 2 and the plan number to index 4.
                            hashMap.put(columns[0], CommonUtils.formatDouble(cur.getDouble(cur.getColumnIndex("RangeLow"))));

                            if (qUOM == 2)
                            {
                                hashMap.put(columns[1], getString(R.string.LblText_Promo_UOM_Amt));
                            }
                            else
                            {
                                hashMap.put(columns[1], cur.getString(cur.getColumnIndex("QualificationUOM")));
                            }

                            hashMap.put(columns[2], CommonUtils.formatDouble(cur.getDouble(cur.getColumnIndex("PromotionAmount"))));

                            if ((promotionType == 1)||(promotionType == 5))
                            {
                                hashMap.put(columns[3], getString(R.string.LblText_Promo_UOM_Amt));
                            }
                            else if ((promotionType == 2)||(promotionType == 6))
                            {
                                hashMap.put(columns[3], "%");
                            }
                            else
                            {
                                hashMap.put(columns[3], cur.getString(cur.getColumnIndex("AssignmentUOM")));
                            }
                            hashMap.put(columns[4], cur.getString(cur.getColumnIndex("PromotionPlanNumber")));
                            hashMap.put(columns[5], cur.getString(cur.getColumnIndex("ExclusionOption")));
                        }
                        rows.add(hashMap);
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // Wide rows have 8 keys, so 6 columns show; narrow rows have 6 keys, so 4 show. The
            // adapter is set even when the cursor was null, which gives an empty list.
            adapter = new PromotionListFragment2.PromotionAdapter(getActivity(), columns, rows, columnWeights, columns.length - 2);
            listView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            AppLogger.logException("loadPromotionData", e, "QPSAchievementList", true);
        }
    }

    /**
     * An inner class rather than a static one, so its long-press listeners can call the fragment's
     * openQualification and openAssignment.
     */
    public final class PromotionAdapter extends BaseAdapter
    {

        public ArrayList<HashMap<String, String>> rows;
        public String[] columns;
        public int      rowLayoutId;
        /**
         * Weight sum for the row layout. weight1 to weight6 are the weights of column1 to column6
         * and stay 0 when columnWeights is shorter.
         */
        public float weight0;
        public float weight1;
        public float weight2;
        public float weight3;
        public float weight4;
        public float weight5;
        public float weight6;
        /**
         * Columns numbered above this count are hidden after binding.
         */
        public int  visibleColumns;
        /**
         * Row index drawn with the green background; -1 matches no position.
         */
        public int  highlightedRow;

        /**
         * Zero-based column indexes to right-align; created empty here.
         */
        public ArrayList<Integer> rightAlignedColumns;
        public Context context;

        public PromotionAdapter(FragmentActivity activity, String[] columns, ArrayList<HashMap<String, String>> rows, float[] columnWeights, int visibleColumns)
        {
            try
            {
                AppLogger.trace("ListViewAdapter", "QPSAchievementList", 2, "TRACE", false);

                context = activity;
                LayoutInflater.from(context);

                this.rows = rows;
                this.columns = columns;

                this.rowLayoutId = R.layout.common_listview;

                // Each guard keeps a short array from throwing: the narrow set of five weights
                // leaves weight5 and weight6 at 0.
                if (columnWeights.length > 0)
                    this.weight0 = columnWeights[0];
                if (columnWeights.length > 1)
                    this.weight1 = columnWeights[1];
                if (columnWeights.length > 2)
                    this.weight2 = columnWeights[2];
                if (columnWeights.length > 3)
                    this.weight3 = columnWeights[3];
                if (columnWeights.length > 4)
                    this.weight4 = columnWeights[4];
                if (columnWeights.length > 5)
                    this.weight5 = columnWeights[5];
                if (columnWeights.length > 6)
                    this.weight6 = columnWeights[6];

                this.visibleColumns = visibleColumns;
                this.highlightedRow = -1;

                this.rightAlignedColumns = new ArrayList();

            }
            catch (Exception e)
            {
                AppLogger.logException("ListViewAdapter", e, PromotionAdapter.class.getSimpleName(), true);
            }

        }

        public int getCount()
        {
            return this.rows.size();
        }

        /**
         * Returns the boxed position, not the row map.
         */
        public Object getItem(int position)
        {
            return Integer.valueOf(position);
        }

        public long getItemId(int position)
        {
            return (long) position;
        }

        /**
         * Binds one row. It recycles or inflates the view, fills up to six columns from the row
         * map, hides surplus columns, picks the background, draws a separator where the plan
         * number changes, and attaches long-press handlers.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            ViewHolder holder = null;
            final HashMap<String, String> row;


            try
            {
                // A recycled row carries its ViewHolder as the view tag, so the findViewById
                // lookups run only for newly inflated rows.
                if (rowView != null)
                {
                    holder = (ViewHolder) rowView.getTag();

                }
                else
                {
                    holder = new ViewHolder();
                    rowView = ((LayoutInflater) context.getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE)).inflate(this.rowLayoutId, null);
                    holder.rowLayout = ((LinearLayout) rowView.findViewById(R.id.lstRow1));
                    holder.column1 = ((TextView) rowView.findViewById(R.id.tv1));
                    holder.column2 = ((TextView) rowView.findViewById(R.id.tv2));
                    holder.column3 = ((TextView) rowView.findViewById(R.id.tv3));
                    holder.column4 = ((TextView) rowView.findViewById(R.id.tv4));
                    holder.column5 = ((TextView) rowView.findViewById(R.id.tv5));
                    holder.column6 = ((TextView) rowView.findViewById(R.id.tv6));

                    holder.separatorLayout = (LinearLayout) rowView.findViewById(R.id.linPromoSeparator);

                    rowView.setTag(holder);
                }

                // A recycled view without a holder tag is returned unbound.
                if (holder == null)
                {
                    return rowView;
                }

                // Final so the long-press listeners below can capture this row.
                row = this.rows.get(position);

                // In wide mode weight0 is 8.3, and the six column weights passed to column1 to
                // column6 add up to the same 8.3.
                holder.rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, weight0));
                holder.rowLayout.setWeightSum(weight0);

                holder.column1.setLayoutParams(new LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LayoutParams.WRAP_CONTENT, weight1));
                holder.column1.setText(row.get(this.columns[0]));


                // Each column is made visible again on every bind because a recycled row may have
                // had it hidden. With 6 or 8 keys, all six text views receive a value here, and
                // visibleColumns trims them afterwards.
                if (columns.length > 1)
                {

                    holder.column2.setVisibility(View.VISIBLE);
                    holder.column2.setLayoutParams(new LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LayoutParams.WRAP_CONTENT, weight2));

                    // Right alignment, with 8 px of end padding, applies only to indexes added to
                    // rightAlignedColumns.
                    if (rightAlignedColumns.contains(new Integer(1)))
                    {
                        holder.column2.setGravity(Gravity.END);

                        holder.column2.setPadding(0, 0, 8, 0);
                    }
                    holder.column2.setText(row.get(this.columns[1]));
                }

                if (columns.length > 2)
                {

                    holder.column3.setVisibility(View.VISIBLE);
                    holder.column3.setLayoutParams(new LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LayoutParams.WRAP_CONTENT, weight3));
                    if (rightAlignedColumns.contains(new Integer(2)))
                    {
                        holder.column3.setGravity(Gravity.END);
                        holder.column3.setPadding(0, 0, 8, 0);
                    }

                    holder.column3.setText(row.get(this.columns[2]));
                }

                if (columns.length > 3)
                {
                    holder.column4.setVisibility(View.VISIBLE);
                    holder.column4.setLayoutParams(new LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LayoutParams.WRAP_CONTENT, weight4));
                    if (rightAlignedColumns.contains(new Integer(3)))
                    {
                        holder.column4.setGravity(Gravity.END);
                        holder.column4.setPadding(0, 0, 8, 0);
                    }
                    holder.column4.setText(row.get(this.columns[3]));
                }

                if (columns.length > 4)
                {

                    holder.column5.setVisibility(View.VISIBLE);
                    holder.column5.setLayoutParams(new LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LayoutParams.WRAP_CONTENT, weight5));
                    if (rightAlignedColumns.contains(new Integer(4)))
                    {
                        holder.column5.setGravity(Gravity.END);
                        holder.column5.setPadding(0, 0, 8, 0);
                    }

                    holder.column5.setText(row.get(this.columns[4]));
                }

                if (columns.length > 5)
                {
                    holder.column6.setVisibility(View.VISIBLE);
                    holder.column6.setLayoutParams(new LayoutParams((int) context.getResources().getDimension(R.dimen.table_column_width), LayoutParams.WRAP_CONTENT, weight6));
                    if (rightAlignedColumns.contains(new Integer(5)))
                    {
                        holder.column6.setGravity(Gravity.END);
                        holder.column6.setPadding(0, 0, 8, 0);
                    }
                    holder.column6.setText(row.get(this.columns[5]));
                }


                // Only the first two columns are hidden by a zero weight; later columns depend on
                // visibleColumns.
                if (weight1 == 0)
                {
                    holder.column1.setVisibility(View.GONE);
                }

                if (weight2 == 0)
                {
                    holder.column2.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                AppLogger.logException("getView", e, PromotionAdapter.class.getSimpleName(), true);
                // On failure the row is returned as far as it was bound.
                return rowView;
            }

            try
            {
                // Example: narrow mode gives visibleColumns 4, so column5 and column6, which hold
                // the plan number and exclusion option, are hidden; wide mode gives 6 and hides
                // none.
                if (visibleColumns < 6)
                {
                    holder.column6.setVisibility(View.GONE);
                }

                if (visibleColumns < 5)
                {
                    holder.column5.setVisibility(View.GONE);
                }

                if (visibleColumns < 4)
                {
                    holder.column4.setVisibility(View.GONE);
                }

                if (visibleColumns < 3)
                {
                    holder.column3.setVisibility(View.GONE);
                }
                if (visibleColumns < 2)
                {
                    holder.column2.setVisibility(View.GONE);
                }

                if (position == highlightedRow)
                {
                    // Only the LARGE size bucket gets the large drawables; other sizes, extra
                    // large included, use the normal ones.
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
                    }
                    else
                    {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_dullgreen);
                    }
                }
                else
                {
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow_large);
                    }
                    else
                    {
                        holder.rowLayout.setBackgroundResource(R.drawable.lstrow);
                    }
                }

             // Reset first so a recycled row does not keep a separator from an earlier position.
             holder.separatorLayout.setVisibility(View.GONE);
                // A separator marks the start of a new promotion plan
                if (position > 0)
                {

                    String promoPlanNo1;
                    String promoPlanNo2;
                    String exclusionOption;
                    String tempCurrentMax;
                    String tempPreviousMax;
                 // Despite their names, tempCurrentMax and tempPreviousMax read the promo amount
                 // key in both layouts: index 3 in wide rows and index 2 in narrow rows.
                 if (AppConfig.showMaxAndRepeat != 0)
                    {
                        promoPlanNo1 = row.get(columns[6]);
                        promoPlanNo2 = rows.get(position - 1).get(columns[6]);
                        exclusionOption = row.get(columns[7]);
                     tempCurrentMax = row.get(columns[3]);
                     tempPreviousMax = rows.get(position-1).get(columns[3]);
                 }
                    else
                    {
                        promoPlanNo1 = row.get(columns[4]);
                        promoPlanNo2 = rows.get(position - 1).get(columns[4]);
                        exclusionOption = row.get(columns[5]);
                     tempCurrentMax = row.get(columns[2]);
                     tempPreviousMax = rows.get(position-1).get(columns[2]);
                 }

                    // A grey separator marks a change of plan number from the previous row. It
                    // turns blue when this row's exclusion option parses to 0 and its promo amount
                    // equals the previous row's. For example, a previous row with plan 10 and
                    // promo 5, followed by a row with plan 11, promo 5 and exclusion 0, gives
                    // blue.
                    if (!promoPlanNo1.equals(promoPlanNo2))
                    {
                        holder.separatorLayout.setVisibility(View.VISIBLE);
                        holder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));
                        if(CommonUtils.stringToDouble(exclusionOption)==0 &&
                                CommonUtils.stringToDouble(tempCurrentMax)== CommonUtils.stringToDouble(tempPreviousMax))
                        {
                            holder.separatorLayout.setVisibility(View.VISIBLE);
                            holder.separatorLayout.setBackgroundColor(Color.BLUE);
                        }
                    }
                }



                // Long-pressing the minimum or its unit opens the qualification tab for this row.
                holder.column1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        openQualification(row);
                        return true;
                    }

                    ;
                });


                holder.column2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        openQualification(row);
                        return true;
                    }

                    ;
                });

                // The assignment cells are promo and its unit: column4 and column5 in wide rows,
                // column3 and column4 in narrow rows. Listeners are set on every bind so a
                // recycled view points at its current row.
                if (AppConfig.showMaxAndRepeat != 0) {
                    holder.column4.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            openAssignment(row);
                            return true;
                        }

                        ;
                    });

                    holder.column5.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            openAssignment(row);
                            return true;
                        }

                        ;
                    });
                }
                else
                {
                    holder.column3.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            openAssignment(row);
                            return true;
                        }

                        ;
                    });

                    holder.column4.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            openAssignment(row);
                            return true;
                        }

                        ;
                    });
                }


            }
            catch (Exception e)
            {
                AppLogger.logException("getView", e, PromotionAdapter.class.getSimpleName(), true);
            }

            return rowView;
        }

        /**
         * Caches a row's views and is stored as the row view's tag, so recycled rows skip
         * findViewById.
         */
        public final class ViewHolder
        {

            public LinearLayout rowLayout;
            public LinearLayout separatorLayout;
            public TextView     column1;
            public TextView     column2;
            public TextView     column3;
            public TextView     column4;
            public TextView     column5;
            public TextView     column6;

        }
    }

    /**
     * Stores the row's plan number, its promo amount as targetQuantity and the plan's base
     * PromotionAmount as baseQuantity in static fields of QPSAchievementDetailsActivity, then asks
     * that activity to show the assignment tab. The host must be that activity, or the cast throws
     * and is logged.
     */
    public void openAssignment(HashMap<String, String> row)
    {
        try
        {
            AppLogger.trace("loadAssignment", "QPSAchievementList", 2, "TRACE", false);
            // An assignmentTab of -1 means there is no assignment tab, so nothing is changed.
            if (QPSAchievementDetailsActivity.assignmentTab == -1)
            {
                return;
            }

            String[] columns;
            String stopQualification = "";

            if (AppConfig.showMaxAndRepeat != 0)
            {
                columns = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};

                QPSAchievementDetailsActivity.promoPlanNo = CommonUtils.stringToInt(row.get(columns[6]));
                // Commas are removed before parsing, so a stored "1,200" reaches stringToInt as
                // "1200".
                stopQualification = row.get(columns[3]).replace(",", "");
            }
            else
            {
                columns = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};

                QPSAchievementDetailsActivity.promoPlanNo = CommonUtils.stringToInt(row.get(columns[4]));
                stopQualification = row.get(columns[2]).replace(",", "");
            }

            QPSAchievementDetailsActivity.targetQuantity = CommonUtils.stringToInt(stopQualification);
            // promoPlanNo must be set above first, because getMinValue looks up that plan.
            QPSAchievementDetailsActivity.baseQuantity = getMinValue(QPSAchievementDetailsActivity.promoPlanNo, false);
            ((QPSAchievementDetailsActivity) getActivity()).updateTab(QPSAchievementDetailsActivity.assignmentTab);

        }
        catch (Exception e)
        {
            AppLogger.logException("loadAssignment", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Counterpart of openAssignment for the qualification tab. It returns early when
     * qualificationTab is -1; otherwise it sets promoPlanNo, sets achievedQty from this row's
     * minimum and targetQty from the plan's first RangeLow, and then switches the host activity to
     * qualificationTab.
     */
    public void openQualification(HashMap<String, String> row)
    {
        try
        {
            String startQualification = "";
            String[] columns;

            AppLogger.trace("loadQualification", "QPSAchievementList", 2, "TRACE", false);
            if (QPSAchievementDetailsActivity.qualificationTab == -1)
            {
                return;
            }

            if (AppConfig.showMaxAndRepeat != 0)
            {
                columns = new String[]{"min", "uomMin", "max", "promo", "uomPromo", "repeat", "promoPlanNumber", "exclusionOption"};
                // Despite its name, this holds the row's plan number, not a quantity.
                startQualification = row.get(columns[6]);
            }
            else
            {
                columns = new String[]{"min", "uomMin", "promo", "uomPromo", "promoPlanNumber", "exclusionOption"};
                startQualification = row.get(columns[4]);

            }
            QPSAchievementDetailsActivity.promoPlanNo = CommonUtils.stringToInt(startQualification);
            // The row's minimum, with commas removed, becomes achievedQty.
            QPSAchievementDetailsActivity.achievedQty = CommonUtils.stringToInt(row.get(columns[0]).replace(",", ""));
            // Read after promoPlanNo is set, since getMinValue queries by it.
            QPSAchievementDetailsActivity.targetQty = getMinValue(QPSAchievementDetailsActivity.promoPlanNo, true);
            ((QPSAchievementDetailsActivity) getActivity()).updateTab(QPSAchievementDetailsActivity.qualificationTab);
        }
        catch (Exception e)
        {
            AppLogger.logException("loadQualification", e, this.getClass().getSimpleName(), true);
        }
    }
}
