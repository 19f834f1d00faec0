/*
 * Lists the QPS promotions of the customer held in CustomerRepository.customerId and opens a
 * details screen for a tapped promotion. onCreate loads the promotions into the static promoList
 * and binds them to the RecyclerView only when there is at least one. A row click arrives through
 * the ListActionCallback method, which copies the row's plan number, quota code, quota flag and
 * type code plus the customer ID into the details intent.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.AchievementAdapter;
import app.callbacks.ListActionCallback;
import app.features.DatabaseQuery;
import app.model2.PromotionRecord;
import app.sales.CustomerRepository;

import java.util.ArrayList;

public class QPSAchievementActivity extends BaseNavigationActivity implements ListActionCallback {

    public RecyclerView recyclerView;
    /**
     * Static, so it outlives this activity and is shared by every instance. onCreate replaces it
     * on each creation, and a row click sets it back to that screen's list.
     */
    public static ArrayList<PromotionRecord> promoList = new ArrayList<>();

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_qps_achievement;
    }

    @Override
    public final void onPromoItemClick(int position, ArrayList list) {
        try {
            AppLogger.trace("onQPSPromoItemClick:" + ((PromotionRecord) list.get(position)).promotionDescription,
                    "QPSAchievementList", 2, "TRACE", false);

            Intent intent = new Intent(QPSAchievementActivity.this, QPSAchievementDetailsActivity.class);
            // The details screen reads the plan from the static promoList: it holds this screen's
            // plans, which position indexes, also when a later screen replaced it.
            promoList = list;
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", promoList.get(position).promotionPlanNumber);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", promoList.get(position).promotionQuotaCode);
            intent.putExtra("AllowQuota", promoList.get(position).allowPromotionQuota);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoTypeCode", promoList.get(position).promotionTypeCode);
            // The customer ID comes from the static repository field, not from the tapped row.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.CustomerID", CustomerRepository.customerId);

            startActivity(intent);
        } catch (Exception ex) {
            AppLogger.logException("onQPSPromoItemClick", ex, "QPSAchievementList", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate", "QPSAchievementList", 2, "TRACE", false);
            String title = getResources().getString(R.string.TitleText_QPSAchievements);
            setActionBar(null, title, 0, 0);

            // A failed view lookup is logged here and onCreate carries on; with a non-empty list
            // the null recyclerView then throws into the outer catch.
            try {
                recyclerView = findViewById(R.id.rv_QPS_Promotions_list);
                // Orientation 1 is DividerItemDecoration.VERTICAL, which draws a line between
                // stacked rows.
                recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
            } catch (Exception exInner) {
                AppLogger.logException("initVariable", exInner, "QPSAchievementList", true);
            }


            promoList = DatabaseQuery.getQpsPromotions(-1, CustomerRepository.customerId);

            // With no promotions the RecyclerView gets neither a layout manager nor an adapter, so
            // nothing is shown.
            if (promoList.size() > 0) {
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

                recyclerView.setLayoutManager(mLayoutManager);

                // This activity is passed as the callback, which is how row clicks can reach
                // onPromoItemClick.
                AchievementAdapter adapter = new AchievementAdapter(promoList, this);

                recyclerView.setAdapter(adapter);
            }

            registerInstanceReceiver("QPSAchievementList");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "QPSAchievementList", true);
        }
    }
}
