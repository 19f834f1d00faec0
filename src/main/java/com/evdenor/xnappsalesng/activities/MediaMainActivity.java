/*
 * Lists media records for one media level and shows them in a tabbed ViewPager. onCreate sets the
 * title, then initViews fixes the tab ids and count, finds the pager and tab strip, and reads
 * MediaLevel from the intent; loadMediaFiles then queries RTMediaMaster, builds the file list and
 * attaches the adapter. initViews must run before loadMediaFiles, because the query and the
 * adapter use the fields it sets. onCreate registers the instance receiver that onDestroy
 * unregisters.
 */
package com.evdenor.xnappsalesng.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.logging.AppLogger;

import app.model2.StringPair;

import app.ui2.MediaPagerAdapter;

public class MediaMainActivity extends BaseNavigationActivity {


    /**
     * Static, so shared by every instance; initViews sets the two ids to 1 and 2.
     */
    public static int firstTabId=0;
    public static int secondTabId=0;
    public ViewPager viewPager;
    public SlidingTabLayout slidingTabLayout;
    public ArrayList<StringPair> mediaFiles;
    //variables
    public int tabCount = 0;
    /**
     * From the MediaLevel extra, 0 when absent; it filters the query and is passed to the adapter.
     */
    public int mediaLevel = 0;

    public void initViews() {

        try {
            mediaFiles = new ArrayList<>();
            try {
                firstTabId=1;
                secondTabId=2;
                // With the second id 2, tabCount is 3, and that count is passed to the adapter.
                tabCount=secondTabId+1;
            } catch (Exception ex) {
                AppLogger.logException("loadTabs", ex, "MediaMenuActivity", true);
            }
            viewPager = findViewById(R.id.viewpager_media_menu);
            slidingTabLayout = findViewById(R.id.sliding_tabs_media_menu);
            mediaLevel = getIntent().getIntExtra("MediaLevel", 0);

        } catch (Exception ex) {
            AppLogger.logException("initVariable", ex, "MediaMenuActivity", true);
        }
    }
    public Cursor queryMediaFiles() {
        // FileName joins MediaName, an underscore and VersionNo, so media "intro" with version 3
        // becomes "intro_3"; type 1 media are left out.
        String sql = "SELECT MediaName ||'_'|| VersionNo AS FileName,"
                + " DownloadPath"
                + " FROM RTMediaMaster"
                + " WHERE "
                + " MediaType != 1"
                + " AND MediaLevel = ?MediaLevel";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        Cursor cursor=null;
        try {
            // The key stands for the ?MediaLevel placeholder in the query, and the level is passed
            // as text.
            paramMap.put("\\?MediaLevel", String.valueOf(mediaLevel));
            cursor = sessionState.getDatabase().getRecordsWithParams(sql, paramMap);
        } catch (Exception ex) {
            AppLogger.logException("getMediaFiles", ex, "MediaMenuActivity", true);
        }
        // Returns null when the query throws; loadMediaFiles treats that like an empty result.
        return cursor;
    }

    public void loadMediaFiles() {
        Cursor cursor=null;
        try {
            AppLogger.trace("loadMediaFiles", "MediaMenuActivity", 2, "TRACE", false);
            cursor = queryMediaFiles();
            StringPair mediaInfo;
            //creating pager files which need to be displayed in tabs
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mediaInfo = new StringPair();
                    mediaInfo.first /* path */
                            = cursor.getString(cursor.getColumnIndex("DownloadPath"));
                    mediaInfo.second /* title */
                            = cursor.getString(cursor.getColumnIndex("FileName"));
                    mediaFiles.add(mediaInfo);
                } while (cursor.moveToNext());
            }

            viewPager.setAdapter(new MediaPagerAdapter(
                    getSupportFragmentManager(),
                    this,
                    tabCount,
                    mediaFiles,
                    mediaLevel));
            slidingTabLayout.setDividerColors(getResources().getColor(android.R.color.black));
            slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ul_theme_background));
            slidingTabLayout.customTabLayoutId = R.layout.custom_tab;
            slidingTabLayout.customTabTextViewId = R.id.customText;
            slidingTabLayout.setViewPager(viewPager);
            viewPager.setCurrentItem(0);


        } catch (Exception ex) {
            AppLogger.logException("loadMediaFiles", ex, "MediaMenuActivity", true);
        } finally {
            // Closing is safe once the loop ends, because each StringPair already holds its own
            // strings.
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "MediaMenuActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_Media_Menu), 0, 0);
            initViews();
            loadMediaFiles();
            registerInstanceReceiver("MediaMenuActivity");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "MediaMenuActivity", true);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because the receiver is not registered when onCreate fails before
            // registerInstanceReceiver.
            unregisterReceiver(baseReceiver);
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "MediaMenuActivity", true);
        }
    }
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        try {
            if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0)) {
                finish();
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "MediaMenuActivity", true);
        }

        // Only the first back press is consumed here; other keys get the default handling.
        return super.onKeyDown(paramInt, paramKeyEvent);
    }
    @Override
    public int getContentLayoutId(){
        return R.layout.activity_xnapp_mediamain;
    }
}
