package deferred;

import android.os.Bundle;

import com.google.android.gms.dynamic.LifecycleDelegate;

import java.util.LinkedList;

/**
 * Stand-in for the Play services dynamic-loading helper (the code names it
 * deferred.DeferredHelper): the delegate once loaded, the steps waiting for it and the state saved
 * before it came.
 */
public class DeferredHelper {
    public LifecycleDelegate delegate;
    public final LinkedList<PendingAction> pendingActions = new LinkedList<>();
    public Bundle savedState;
}
