/*
 * Shows the brands of one hierarchy level in a two-column grid, with a search box above it.
 * onCreate sets up the views, creates the BrandEventListener, then calls loadBrandHierarchy. That
 * method reads a NoticeEntry extra whose body, width and title give the hierarchy name, the level
 * and the label. It loads a cursor from DbOrderTransaction.getHierarchyList with an empty last
 * argument and attaches BrandCursorAdapter and a BrandSearchWatcher. The cursor is kept in
 * brandCursor and closed in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.NoticeEntry;
import app.sales.DbOrderTransaction;
import app.ui2.BrandCursorAdapter;
import app.util.ListDividerDecoration;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

import app.ui.listeners.BrandEventListener;
import app.ui.listeners.BrandSearchWatcher;

/**
 * Brand selection List
 */
public class BrandActivity extends BaseNavigationActivity{
	public NoticeEntry brand;
    public String hierarchyName;
	public String brandName = "";
	public RecyclerView recyclerView;
	public EditText searchBox;
	public BrandCursorAdapter adapter = null;
	public String lastQuery = "", lastFilter = "";
	/**
	 * Cursor behind the adapter; onDestroy closes it if it is still open.
	 */
	public Cursor brandCursor;
	public BrandEventListener eventHandler;
    public int level;

	/**
	 * onCreate - Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			AppLogger.trace("onCreate ", "Brands", 2,
					"TRACE", false);
			initVariables();
			try{
				// Created before loadBrandHierarchy because the adapter receives it; if this
				// fails, the adapter is built with a null handler.
				eventHandler = new BrandEventListener(this);
			} catch (Exception ex) {
				AppLogger.logException("eventHandler", ex, "Brands", true);
			}
			loadBrandHierarchy();
            registerInstanceReceiver("Brands");
		}catch(Exception ex){
			AppLogger.logException("onCreate", ex, "Brands", true);
		}
	}

	public final void initVariables() {
		try {
			String label = getResources().getString(R.string.title_activity_Brands);
			setActionBar( null, label,
					0, 22);
			searchBox  = (EditText) findViewById(R.id.etSearch);
			LinearLayout dateLayout = (LinearLayout) findViewById(R.id.layout_search);
			// Only the background colour of the search strip is set here; it comes from
			// themedResources.
			dateLayout.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background,null));
			recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			if (recyclerView != null) {
				recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
			}
			// The two-column grid replaces the linear manager set just above.
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
			recyclerView.setLayoutManager(gridLayoutManager);

			// The divider decoration is added once, when the views are set up.
			recyclerView.addItemDecoration(new ListDividerDecoration(this, getResources().getDrawable(R.drawable.divider_grey)));
		}catch (Exception ex) {
			AppLogger.logException("initVariables", ex, "Brands", true);
		}
	}

	@Override
    public final int getContentLayoutId() {
        return R.layout.app_bar_brand;
    }

	@Override
	public final void onPostResume() {
		super.onPostResume();
		// Runs each time the page comes back to the front, so the fab icon and the cart count are
		// refreshed after other pages change the cart.
		setFabIcon();
		showCartCount();
	}


	/**
	 * onDestroy - Called before the activity is destroyed.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(baseReceiver);
			// Closing only an open cursor avoids closing it twice.
			if (brandCursor != null && !brandCursor.isClosed()) {
				brandCursor.close();
			}
		} catch (Exception ex) {
			AppLogger.logException("onDestroy", ex, "Brands", true);
		}
	}

	/**
	 *  loadBrandHierarchy - Loads the brands of the selected hierarchy and sets up the search box
	 */
	public final void loadBrandHierarchy() {
		try{
			// A missing "com.evdenor.xnappsalesng.orderlist.brand" extra makes the next line throw.
			// The outer catch then logs it and neither the list nor search is set up.
			brand = getIntent().getParcelableExtra("com.evdenor.xnappsalesng.orderlist.brand");
			// Body gives the hierarchy name, width the level and title the label used in the
			// search hint.
			hierarchyName = brand.body;
			level = brand.width;
			brandName = brand.title;
			searchBox.setHint(getResources().getString(
					R.string.LblText_Searching)
					+ " "
					+ brandName);
			try{
				// The empty last argument loads the full list for this level and hierarchy.
				brandCursor = DbOrderTransaction.getHierarchyList(level, hierarchyName, "");
				adapter = new BrandCursorAdapter(this,brandCursor,eventHandler);
				recyclerView.setAdapter(adapter);
			} catch (Exception ex) {
				AppLogger.logException("loadHierarchyListAndSet", ex, "Brands", true);
			}

			// A separate try block, so a failure in loading the list does not stop the search
			// watcher from being attached.
			try{
			searchBox
			.addTextChangedListener(new BrandSearchWatcher(this));
			} catch (Exception ex) {
				AppLogger.logException("searchBrand", ex, "Brands", true);
			}
		} catch (Exception ex) {
			AppLogger.logException("loadAndInitializeData", ex, "Brands", true);
		}
	}
}
