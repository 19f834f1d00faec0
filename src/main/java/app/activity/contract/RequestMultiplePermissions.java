/*
 * Requests a set of runtime permissions: createIntent packs the names into an Intent,
 * getSynchronousResult answers at once when nothing needs asking, and parseResult turns the
 * returned names and grant codes into a map from permission to granted flag.
 */
package app.activity.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    @Override
    public final Intent createIntent(ComponentActivity context, String[] input) {
        Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        return intent;
    }

    @Override
    public final SynchronousResult getSynchronousResult(ComponentActivity context, String[] input) {
        // An empty request needs no dialog and yields an empty map immediately.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }
        // A synchronous result exists only when every permission is already granted
        boolean allGranted = true;
        int length = input.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held; the
            // first permission not held stops the scan.
            if (ContextCompat.checkSelfPermission(context, input[i]) != 0) {
                allGranted = false;
                break;
            }
            i++;
        }
        if (allGranted) {
            // Sizes the map for all entries with a floor of 16, then maps each permission to true
            // in input order.
            int capacity = MapsKt.mapCapacity(input.length);
            Map linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            for (String permission : input) {
                linkedHashMap.put(permission, true);
            }
            return new SynchronousResult(linkedHashMap);
        }
        // Null means at least one permission is not held, so the caller has to launch the Intent.
        return null;
    }

    @Override
    public final Map parseResult(Intent intent, int resultCode) {

        Map emptyResult = MapsKt.emptyMap();
        // -1 is RESULT_OK; a cancelled request or a missing Intent gives an empty map.
        if (resultCode != -1 || intent == null) {
            return emptyResult;
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return emptyResult;
        }
        ArrayList grantedList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // A grant code of 0 means granted; any other code maps to false.
            grantedList.add(Boolean.valueOf(grantResult == 0));
        }
        ArrayList permissionList = new ArrayList();
        for (String permission : stringArrayExtra) {
            // Null names are dropped before pairing, so the names after one move up one position
            // against the grant codes.
            if (permission != null) {
                permissionList.add(permission);
            }
        }

        Iterator permissionIterator = permissionList.iterator();
        Iterator grantedIterator = grantedList.iterator();
        ArrayList pairs = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(permissionList, 10), CollectionsKt.collectionSizeOrDefault(grantedList, 10)));
        // Pairs by position and stops at the shorter list; for example names [A, B] with codes [0,
        // -1] give {A=true, B=false}.
        while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
            pairs.add(new Pair(permissionIterator.next(), grantedIterator.next()));
        }
        // toMap keeps the last value when a name repeats.
        return MapsKt.toMap(pairs);
    }
}
