package deferred;

/**
 * Stand-in for the Play services dynamic-loading helper's queued step (the code names it
 * deferred.PendingAction): run() is called once the delegate is there.
 */
public interface PendingAction {
    void run();
}
