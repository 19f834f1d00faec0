package com.evdenor.xnappsalesng.khz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.sync.LoggedInApp;

/**
 * Starts the app as the Android host does: Robolectric creates the application that the manifest
 * names, LoggedInApp.startProviders() its content providers, the launcher intent resolves to its
 * activity, and that activity is created, started and resumed. It prints what the first screen shows: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentStartsTheFirstScreen() throws Exception {
        LoggedInApp.startProviders();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        launcher.setClassName(RuntimeEnvironment.getApplication(), type.getName());

        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertEquals("com.evdenor.xnappsalesng.activities.MainActivity", type.getName());
        assertFalse(activity.isFinishing());
        assertTrue(texts.contains(activity.getString(R.string.app_name)));
        // The bar's own title, the app's name, is drawn in the bar's foreground colour as every other bar's title.
        ArrayList<View> titles = new ArrayList<>();
        activity.findViewById(R.id.toolbar).findViewsWithText(titles, activity.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        TextView title = (TextView) titles.get(0);
        assertEquals(Integer.toHexString(activity.getColor(R.color.ToolbarFgColor)), Integer.toHexString(title.getCurrentTextColor()));
        // On a fresh install the first screen asks for the app's permissions (request code 1)
        // and waits for them before it starts its work.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    private static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }
}
