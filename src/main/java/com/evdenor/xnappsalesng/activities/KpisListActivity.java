/*
 * Shows key performance indicator norms as a list and opens a product detail screen when one is
 * chosen. onCreate stores the application context, which loadKpis needs to build a SyncRepository.
 * loadKpis then fills kpis either from the current customer's norm summary or from the display
 * norms, depending on AppConfig.targetPerfectStoreMode. The list goes to KpisAdapter together with
 * the current order lines from SyncState and a listener that starts ProductListViewPagerActivity
 * for a result.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.NormCompliance;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.SyncRepository;

import app.ui2.KpisAdapter;

import app.util.SyncState;

import java.util.ArrayList;

public class KpisListActivity extends BaseNavigationActivity {
    public Context context;
    public RecyclerView recyclerView;
    /**
     * Stays null when loadKpis fails, and the adapter then receives null.
     */
    public ArrayList<NormCompliance> kpis;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_kpislist;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate","KpisListActivity", 2,"TRACE",false);
            setActionBar(null,getResources().getString(R.string.LblText_KPIs), 0,0);
            try {
                this.context = getApplicationContext();
                this.recyclerView = findViewById(R.id.rvOrderSummaryKpis);
            } catch (Exception ex) {
                AppLogger.logException("initVariables", ex, getClass().getSimpleName(), true);
            }
            // Called only after context is assigned, because SyncRepository is built from
            // this.context.
            loadKpis();
            // The lambda's second parameter shadows the kpis field, so the extra sent under
            // KpisNormDetails is whatever the adapter passes with the click, not necessarily the
            // whole field.
            app.listeners.ItemSelectionListener kpIsListener = (position, kpis) -> {
                AppLogger.trace("onItemClick for each kpi's","KpisListActivity", 2,"TRACE",false);
                Intent intent = new Intent(this, ProductListViewPagerActivity.class);
                intent.putExtra("isFromKpisNormDetail", true);
                intent.putExtra("MoreClickPosition", position);
                intent.putExtra("KpisNormDetails", kpis);
                // Request code 11 identifies this launch when a result comes back.
                startActivityForResult(intent, 11);
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(
                new KpisAdapter(this, kpis, SyncState.getInstance().orderLines, kpIsListener));
        } catch (Exception ex) {
            AppLogger.logException("OnCreate", ex, this.getClass().getSimpleName(), true);
        }
    }

    public final void loadKpis(){
        try {
            SyncRepository repository = new SyncRepository(this.context, 1);
            // Mode 1 limits the norms to CustomerRepository.customerId; any other value, including
            // 0, uses getComplianceDisplayNorms, which is given no customer id.
            if (AppConfig.targetPerfectStoreMode == 1) {
                AppLogger.trace("EnableTargetPerfectStore", this.getClass().getSimpleName(), 2,"TRACE",false);
                kpis = repository.getNormsSummary(CustomerRepository.customerId);
            } else {
                kpis = repository.getComplianceDisplayNorms();
                AppLogger.trace("DisabledTargetPerfectStore", this.getClass().getSimpleName(), 2,"TRACE",false);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadKpisListData", ex, getClass().getSimpleName(), true);
        }
    }
}
