/*
 * Shows a promotion's quota figures as rows of a ListView. onCreateView inflates the layout, and
 * initVariables creates the shared rowList and finds the list view before calling both loaders.
 * Each loader reads the chosen promotion from the static QPSAchievementActivity.promoList and
 * opens a PromotionRepository cursor. loadPromotionAssignmentData turns product-group rows into
 * code, description and quantity maps in a list of its own, while loadPromotionQuotaData appends
 * type, quota, achieved and remaining values to the shared rowList and binds it through
 * QuotaListAdapter. The adapter reuses row views through a QuotaRowHolder kept in each view's tag
 * and sizes its columns with layout weights.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.sales.PromotionRepository;
import app.util.AppPreferences;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the quota rows of the promotion picked in QPSAchievementActivity.promoList at
 * QPSAchievementDetailsActivity.promoIndex. That index must be in range before this view is
 * created, or each loader throws and only logs the error.
 */
public class PromotionDetailsFragment extends Fragment {
    public View rootView;
    /**
     * Filled by loadPromotionQuotaData and handed to QuotaListAdapter as its row source; it must
     * be created here in initVariables before that loader runs, or the add call fails and the
     * exception is only logged.
     */
    public ArrayList<HashMap<String, String>> rowList;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion_details_quota, container, false);
        initVariables();
        return rootView;
    }

    private void initVariables() {

        try {
            rowList    =    new    ArrayList<>();
            listView    =    rootView.findViewById(R.id.listView_promotionQuota);
        } catch (Exception er) {
            AppLogger.logException("initVariables", er, "QPSAchievementList", true);
        }

        // Both loaders run even if the lookups above failed; a null listView or rowList then makes
        // loadPromotionQuotaData throw, which it catches and logs.
        loadPromotionAssignmentData();
        loadPromotionQuotaData();

    }

    private void loadPromotionAssignmentData() {

        try {
            AppLogger.trace("loadPromotionAssignmentData", "QPSAchievementList", 2, "TRACE", false);
            // This list is local to the method and separate from the rowList field.
            ArrayList<HashMap<String, String>> rowList  =   new ArrayList<>();
            String[] from = {"code", "items", "qty"};


            String    descColumnName    =    "ItemDescriptionA";
            String    additionalColumn    =    "ItemDescription";
            // A null, empty or English language reads ItemDescription first and falls back to
            // ItemDescriptionA; any other language swaps the two. For example, a null language
            // gives descColumnName ItemDescription.
            if    (AppPreferences.language == null ||    AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                descColumnName    =        "ItemDescription";
                additionalColumn    =    "ItemDescriptionA";
            }

            PromotionRepository   sp                     =   new PromotionRepository(0);
            Cursor                 promotionItemGroup    =   sp.getPromoProductGroup(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionPlanNumber, false);
            // A null cursor adds nothing and leaves nothing to close.
            if (promotionItemGroup    !=        null) {
                if (promotionItemGroup.moveToFirst()) {
                    do {
                        HashMap<String, String>    orderItemMap = new HashMap<>();
                        String                     itemDescription    =    promotionItemGroup.getString(promotionItemGroup.getColumnIndex(descColumnName));
                        // Falls back to the other language's column when the preferred description
                        // is null or empty.
                        if (itemDescription == null || itemDescription.length() == 0) {
                            itemDescription = promotionItemGroup.getString(promotionItemGroup.getColumnIndex(additionalColumn));
                        }
                        // Code and quantity are read by column position, 2 and 6, so they depend
                        // on the column order of the query behind getPromoProductGroup rather than
                        // on column names.
                        String    itemCode        =    promotionItemGroup.getString(2);
                        String    itemQuantity    =    promotionItemGroup.getString(6);

                        // add orderItemMap into rowList
                        orderItemMap.put(from[0], itemCode);
                        orderItemMap.put(from[1], itemDescription);
                        orderItemMap.put(from[2], itemQuantity);
                        rowList.add(orderItemMap);
                    } while (promotionItemGroup.moveToNext());
                }  //end while ( promotionItemGroup.moveToNext() )
                // Reached after the loop whether or not moveToFirst found a row, so a non-null
                // empty cursor is still closed.
                promotionItemGroup.close();
            }
        } catch (Exception er) {
            AppLogger.logException("loadPromotionAssignmentData", er, getClass().getSimpleName(), true);
        }

    } //end loadPromotionAssignmentData()

    private void loadPromotionQuotaData() {

        try {
            AppLogger.trace("loadPromotionAssignmentData", "QPSAchievementList", 2, "TRACE", false);
            // There are four column names, and the adapter binds names 0 to 3; it checks
            // columns.length > 4 and > 5 only for its later text views.
            String    fromList[]    =    new String[]{"Type", "PromotionQuota","PromotionAchieved","Remain"};
            // Index 0 is the row's total weight and indexes 1 to 4 are column weights. weight5 and
            // weight6 stay 0 because the array has only five entries.
            float     widths[]    =    new float[]{8,2,2,2,2};

            PromotionRepository   sp                     =   new PromotionRepository(0);
            // The same promoList entry is looked up four times, so promoIndex must be in range for
            // each lookup.
            Cursor promotionQuota    =   sp.getPromoQuota(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionPlanNumber,
                    QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).allowPromotionQuota,
                    QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).allowLocationQuota,
                    QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode);

            // With a null cursor no adapter is set, and the list keeps whatever adapter it already
            // had.
            if (promotionQuota    !=        null) {
                if (promotionQuota.moveToFirst()) {
                    do {
                        HashMap<String, String>    orderItemMap = new HashMap<>();

                        String                     type    =    promotionQuota.getString(promotionQuota.getColumnIndex("Type"));
                        // getDouble yields numeric quota and achieved values so the remainder can
                        // be computed, while Type stays a string.
                        double                     quote    =    promotionQuota.getDouble(promotionQuota.getColumnIndex("PromotionQuota"));
                        double                     achieved    =    promotionQuota.getDouble(promotionQuota.getColumnIndex("PromotionAchieved"));

                        // add orderItemMap into rowList
                        orderItemMap.put(fromList[0], type);
                        orderItemMap.put(fromList[1], CommonUtils.formatDouble(quote));
                        orderItemMap.put(fromList[2], CommonUtils.formatDouble(achieved));
                        // Remain is quota minus achieved: quota 100 with achieved 35 gives 65, and
                        // achieved 120 gives -20. All three numbers go through
                        // CommonUtils.formatDouble.
                        orderItemMap.put(fromList[3], CommonUtils.formatDouble(quote-achieved));
                        rowList.add(orderItemMap);
                    } while (promotionQuota.moveToNext());
                }  //end while ( promotionQuota.moveToNext() )
                promotionQuota.close();

                //Sets the list adapter for the quota rows
                QuotaListAdapter    adapter    =    new QuotaListAdapter(getActivity(), fromList, rowList,widths);
                listView.setAdapter(adapter);
            }
        } catch (Exception er) {
            AppLogger.logException("loadPromotionQuotaData", er, getClass().getSimpleName(), true);
        }
    } //end loadPromotionQuotaData()


    /**
     * Binds each row map to up to six text views of the common_listview layout, reading values
     * under the column names in columns order. weight0 is the row's weight sum, and weight1 to
     * weight6 size text1 to text6.
     */
    public final class QuotaListAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, String>>  rows;
        public Context     context;
        public String[]     columns;
        public int         rowLayout;
        public float weight1;
        public float weight2;
        public float weight3;
        public float weight4;
        public float weight6;
        public float weight5;
        /**
         * Fixed at 4, so in getView the checks for fewer than 6 and fewer than 5 always hide
         * text5, text6 and their separators, and the checks for fewer than 4, 3 and 2 never do.
         */
        public final int columnCount = 4;
        /**
         * Row positions start at 0, so no row matches -1 and each row gets the plain background.
         */
        public final int selectedPosition = -1;
        /**
         * Holds column indexes to right-align with 8 px end padding; it starts empty and is only
         * read in getView.
         */
        public final ArrayList<Integer> rightAlignedColumns =  new ArrayList<>();
        public float weight0;

        /**
         * Copies weights only as far as columnWidths reaches, and missing ones stay 0. A zero
         * weight1 or weight2 hides that column in getView. A null columnWidths throws inside the
         * try and is only logged, which leaves every weight at 0.
         */
        public QuotaListAdapter(FragmentActivity ctx, String[] columnNames, ArrayList<HashMap<String, String>> values, float[] columnWidths)
        {
            try {
                context = ctx;
                LayoutInflater.from(ctx);
                rows = values;
                columns = columnNames;
                rowLayout = R.layout.common_listview;
                if (columnWidths.length > 0) weight0 = columnWidths[0];
                if (columnWidths.length > 1)
                    weight1 = columnWidths[1];
                if (columnWidths.length > 2)
                    weight2 = columnWidths[2];
                if (columnWidths.length > 3)
                    weight3 = columnWidths[3];
                if (columnWidths.length > 4)
                    weight4 = columnWidths[4];
                if (columnWidths.length > 5)
                    weight5 = columnWidths[5];
                if (columnWidths.length > 6)
                    weight6 = columnWidths[6];

            } catch (Exception er) {
                AppLogger.logException("ListViewAdapter", er, QuotaListAdapter.class.getSimpleName(), true);
            }

        }

        public int getCount()
        {
            // The count comes straight from the list passed in, so rows must be non-null.
            return rows.size();
        }

        /**
         * Returns the position itself, not the row map; row data is read from rows.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            QuotaRowHolder temp;
            View row = convertView;
            try
            {
                // A fresh view is inflated and its children are looked up once and cached in the
                // tag; recycled views reuse that holder.
                if (convertView == null)
                {
                    temp = new QuotaRowHolder();
                    row = ((LayoutInflater)context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(rowLayout, null);
                    temp.row1Layout = (LinearLayout)row.findViewById(R.id.lstRow1);
                    temp.rowLayout = (LinearLayout)row.findViewById(R.id.lstRow);
                    temp.text1 = (TextView)row.findViewById(R.id.tv1);
                    temp.text2 = (TextView)row.findViewById(R.id.tv2);
                    temp.text3 = (TextView)row.findViewById(R.id.tv3);
                    temp.text4 = (TextView)row.findViewById(R.id.tv4);
                    temp.text5 = (TextView)row.findViewById(R.id.tv5);
                    temp.text6 = (TextView)row.findViewById(R.id.tv6);
                    temp.customerNameText = (TextView)row.findViewById(R.id.tvCustName);
                    temp.image1 = (ImageView)row.findViewById(R.id.imageView1);
                    temp.image2 = (ImageView)row.findViewById(R.id.imageView2);
                    temp.separator1 = (ImageView)row.findViewById(R.id.imgUnitSep1);
                    temp.separator = (ImageView)row.findViewById(R.id.imgUnitSep);
                    temp.captionSeparator = (ImageView)row.findViewById(R.id.imgcapSep);
                    row.setTag(temp);
                }
                else
                {
                    temp    =    (QuotaRowHolder)convertView.getTag();
                }

                // The holder is null when a recycled view carries no tag, and the row is then
                // returned unbound.
                if (temp!=null)
                {
                    HashMap<String, String> rowData    =    rows.get(position);

                    // Only a first column named CustomerCodeQuota shows the customer row, and it
                    // takes the name from columns[4], which needs at least five names. Here the
                    // first column is Type, so that row is hidden.
                    if (columns[0].equalsIgnoreCase("CustomerCodeQuota"))
                    {
                        temp.rowLayout.setVisibility(View.VISIBLE);
                        temp.customerNameText.setText(rowData.get(columns[4]));
                    }
                    else
                    {
                        temp.rowLayout.setVisibility(View.GONE);
                    }

                    // The row weight and the weight sum are both weight0, so the column weights
                    // divide the row: with weight0 of 8 and weights of 2, each of four columns
                    // gets a quarter of the width.
                    temp.row1Layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT,
                            weight0));
                    temp.row1Layout.setWeightSum(weight0);

                    // text1 is always filled; a width of 0 with a weight lets the weight alone set
                    // its share.
                    temp.text1.setLayoutParams(new LinearLayout.LayoutParams
                            (0,LayoutParams.WRAP_CONTENT, weight1));
                    temp.text1.setText(rowData.get(columns[0]));

                    // Each further text view is shown and filled only when there are enough column
                    // names, so with four names text2 to text4 are filled.
                    if (columns.length > 1)
                    {
                        temp.text2.setVisibility(View.VISIBLE);
                        temp.text2.setLayoutParams(new LinearLayout.LayoutParams
                                (0,LayoutParams.WRAP_CONTENT, weight2));
                        if(rightAlignedColumns.contains(1))
                        {
                            temp.text2.setGravity(Gravity.RIGHT);
                            temp.text2.setPadding(0,0,8,0);
                        }
                        temp.text2.setText(rowData.get(columns[1]));
                    }

                    if (columns.length > 2)
                    {
                        temp.text3.setVisibility(View.VISIBLE);
                        temp.text3.setLayoutParams(new LinearLayout.LayoutParams
                                (0,LayoutParams.WRAP_CONTENT, weight3));
                        if(rightAlignedColumns.contains(2))
                        {
                            temp.text3.setGravity(Gravity.RIGHT);
                            temp.text3.setPadding(0,0,8,0);
                        }
                        temp.text3.setText(rowData.get(columns[2]));
                    }

                    if (columns.length > 3)
                    {
                        temp.text4.setVisibility(View.VISIBLE);
                        temp.text4.setLayoutParams(new LinearLayout.LayoutParams
                                (0,LayoutParams.WRAP_CONTENT, weight4));
                        if(rightAlignedColumns.contains(3))
                        {
                            temp.text4.setGravity(Gravity.RIGHT);
                            temp.text4.setPadding(0,0,8,0);
                        }
                        temp.text4.setText(rowData.get(columns[3]));
                    }

                    // text5 and text6 are made visible here but hidden again by the columnCount
                    // checks further down, because those run later.
                    if (columns.length > 4)
                    {
                        temp.text5.setVisibility(View.VISIBLE);
                        temp.text5.setLayoutParams(new LinearLayout.LayoutParams
                                (0,LayoutParams.WRAP_CONTENT, weight5));
                        if(rightAlignedColumns.contains(4))
                        {
                            temp.text5.setGravity(Gravity.RIGHT);
                            temp.text5.setPadding(0,0,8,0);
                        }
                        temp.text5.setText(rowData.get(columns[4]));
                    }

                    if (columns.length > 5)
                    {
                        temp.text6.setVisibility(View.VISIBLE);
                        temp.text6.setLayoutParams(new LinearLayout.LayoutParams
                                (0,LayoutParams.WRAP_CONTENT, weight6));
                        if(rightAlignedColumns.contains(5))
                        {
                            temp.text6.setGravity(Gravity.RIGHT);
                            temp.text6.setPadding(0,0,8,0);
                        }
                        temp.text6.setText(rowData.get(columns[5]));
                    }

                    // A zero weight hides its column: a zero weight1 hides text1 and image1, and a
                    // zero weight2 hides text2 and image1.
                    if (weight1 == 0)
                    {
                        temp.text1.setVisibility(View.GONE);
                        temp.image1.setVisibility(View.GONE);
                    }

                    //hides the 2nd column when its weight is zero
                    if (weight2 == 0)
                    {
                        temp.image1.setVisibility(View.GONE);
                        temp.text2.setVisibility(View.GONE);
                    }

                    // The columnCount checks run last, so they override any visibility set above.
                    if (columnCount < 6)
                    {
                        temp.captionSeparator.setVisibility(View.GONE);
                        temp.text6.setVisibility(View.GONE);
                    }

                    if (columnCount < 5)
                    {
                        temp.separator.setVisibility(View.GONE);
                        temp.text5.setVisibility(View.GONE);
                    }

                    if (columnCount < 4)
                    {
                        temp.separator1.setVisibility(View.GONE);
                        temp.text4.setVisibility(View.GONE);
                    }

                    if (columnCount < 3)
                    {
                        temp.image2.setVisibility(View.GONE);
                        temp.text3.setVisibility(View.GONE);
                    }

                    if (columnCount < 2)
                    {
                        temp.image1.setVisibility(View.GONE);
                        temp.text2.setVisibility(View.GONE);
                    }

                    // The large-screen drawable is used when the screen layout size is LARGE, and
                    // the standard one otherwise.
                    if (position == selectedPosition)
                    {
                        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            temp.row1Layout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
                        else
                            temp.row1Layout.setBackgroundResource(R.drawable.lstrow_dullgreen);

                    }
                    else
                    {
                        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_LARGE)
                            temp.row1Layout.setBackgroundResource(R.drawable.lstrow_large);
                        else
                            temp.row1Layout.setBackgroundResource(R.drawable.lstrow);
                    }


                    // A row with AvgValue false paints text1 to text4 red, and true paints them
                    // green. Any other or missing value leaves the colors unchanged, which on a
                    // recycled view may be the previous row's. Errors here are printed instead of
                    // logged, so the binding done above still stands.
                    try{

                        if (rows.get(position).get("AvgValue") != null  && rows.get(position).get("AvgValue").equalsIgnoreCase("false"))
                        {
                            temp.text1.setTextColor(context.getResources().getColor(R.color.red));
                            temp.text2.setTextColor(context.getResources().getColor(R.color.red));
                            temp.text3.setTextColor(context.getResources().getColor(R.color.red));
                            temp.text4.setTextColor(context.getResources().getColor(R.color.red));
                        }
                        else
                        {
                            if (rows.get(position).get("AvgValue") != null  && rows.get(position).get("AvgValue").equalsIgnoreCase("true"))
                            {
                                temp.text1.setTextColor(context.getResources().getColor(R.color.green));
                                temp.text2.setTextColor(context.getResources().getColor(R.color.green));
                                temp.text3.setTextColor(context.getResources().getColor(R.color.green));
                                temp.text4.setTextColor(context.getResources().getColor(R.color.green));
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }

            }
            catch (Exception er)
            {
                AppLogger.logException("getView", er, QuotaListAdapter.class.getSimpleName(), true);
            }
            // If inflation failed, row is null; if a later step failed, the row is returned partly
            // bound.
            return row;
        }

        /**
         * Holds the child views found once per inflated row, so getView can rebind them without
         * repeated lookups.
         */
        public final class QuotaRowHolder
        {
            public TextView text1,text2,text3,text4;
            public TextView text5,text6;
            public ImageView image1,image2, separator, separator1, captionSeparator;
            public LinearLayout row1Layout,rowLayout;
            public TextView customerNameText;
        }

    } // end -- public final class QuotaListAdapter extends BaseAdapter {

}
