/*
 * Multi-role wrapper whose single registry field each method casts to the type it needs. That type
 * is a MeasurementHub for the getters, an ExecutorService for enqueueIntent, a TaskQueryHelper for
 * decodeBytes, Resources for transcode, a ScheduledFuture for onComplete, a DeferredHelper for
 * setListener, or a socket when CloudGateway builds the holder. The constructor used fixes what
 * registry is, and a mismatched call throws ClassCastException. Some hub getters check their
 * component through ensureInitialized or ensureActive, while others return the field directly.
 */
package app.features;

import app.util.AppConstants;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.work.impl.WorkDatabase;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import app.db.TaskQueryHelper;

import app.measurement.MeasurementConfig;
import app.measurement.MeasurementHub;
import app.measurement.MeasurementLogger;
import app.measurement.MeasurementRepository;
import app.measurement.MeasurementScope;
import app.measurement.MeasurementTimer;
import app.measurement.SessionSource;
import app.measurement.WorkInfoSource;

import cache.ImageCache;

import campaigns.EventState;

import deferred.DeferredHelper;
import deferred.PendingAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;

import ecc.GaloisField;

import support.IntentTask;
import support.Lifecycle;


public class ComponentHolder implements ResourceTranscoder, MeasurementScope, OnCompleteListener, Lifecycle, Function {
    /**
     * Set once at construction; its runtime type decides which methods can be used.
     */
    public final Object registry;

    /**
     * Ignores the flag and returns the EventState held in registry. The cast still rejects input
     * that is not a Boolean.
     */
    @Override
    public final Object apply(Object obj) {
        EventState eventState = (EventState) this.registry;
        Boolean bool = (Boolean) obj;
        return eventState;
    }

    public ComponentHolder(MeasurementHub measurementHub) {
        // Rejects a null hub before storing it.
        Preconditions.checkNotNull(measurementHub);
        this.registry = measurementHub;
    }

    /**
     * Runs an IntentTask for the intent on the executor in registry and returns the Task that
     * tracks it.
     */
    @Override
    public final Task enqueueIntent(Intent intent) {
        return Tasks.call((ExecutorService) this.registry, new IntentTask(intent));
    }

    // Mode 0 uses every byte; modes 1 and 2 pick the even or odd interleaved bytes
    public final void decodeBytes(byte[] bytes, int offset, int dataCount, int ecCount, int mode) throws ChecksumException {
        // Counts the block's positions, data first and then error correction. In modes 1 and 2
        // only every other byte belongs, so the array is halved. For example, dataCount 10,
        // ecCount 6 and mode 2 give 16 positions and an 8-entry array filled from odd indexes 1,
        // 3, up to 15.
        int total = dataCount + ecCount;
        int stride = 1;
        if (mode != 0) {
            stride = 2;
        }
        int[] codewords = new int[(total / stride)];
        for (int i = 0; i < total; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewords[i / stride] = bytes[i + offset] & 255;
            }
        }
        // The helper receives the error-correction count, halved the same way. An uncorrectable
        // block becomes a ChecksumException.
        try {
            ((TaskQueryHelper) this.registry).correctErrors(codewords, ecCount / stride);
            // Only the first dataCount positions are copied back into bytes, so the
            // error-correction bytes stay as they were read.
            for (int i = 0; i < dataCount; i++) {
                if (mode == 0 || i % 2 == mode - 1) {
                    bytes[i + offset] = (byte) codewords[i / stride];
                }
            }
        } catch (ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }
    }

    /**
     * Mode 10 gives an empty HashMap. Every other mode gives a TaskQueryHelper over
     * GaloisField.STANDARD.
     */
    public ComponentHolder(int mode) {
        if (mode != 10) {
            this.registry = new TaskQueryHelper(GaloisField.STANDARD);
        } else {
            this.registry = new HashMap<>();
        }
    }

    /**
     * Holds any object as it is, such as the socket that CloudGateway connects.
     */
    public ComponentHolder(Object obj) {
        this.registry = obj;
    }

    public ComponentHolder(Resources resources) {
        this.registry = resources;
    }

    public ComponentHolder(WorkDatabase workDatabase) {
        // A null database fails the Kotlin parameter check, which names workDatabase.
        Intrinsics.checkNotNullParameter(workDatabase, "workDatabase");
        this.registry = workDatabase;
    }

    /**
     * Returns the hub's work info source after ensureInitialized checks it. The session source and
     * repository getters follow the same pattern.
     */
    public final WorkInfoSource getWorkInfoSource() {
        WorkInfoSource workInfoSource = ((MeasurementHub) this.registry).workInfoSource;
        MeasurementHub.ensureInitialized(workInfoSource);
        return workInfoSource;
    }

    public final SessionSource getSessionSource() {
        SessionSource sessionSource = ((MeasurementHub) this.registry).sessionSource;
        MeasurementHub.ensureInitialized(sessionSource);
        return sessionSource;
    }

    @Override
    public final Context getAppContext() {
        return ((MeasurementHub) this.registry).context;
    }

    /**
     * Unlike the source getters, the timer is checked through ensureActive.
     */
    @Override
    public final MeasurementTimer getTimer() {
        MeasurementTimer timer = ((MeasurementHub) this.registry).timer;
        MeasurementHub.ensureActive(timer);
        return timer;
    }

    /**
     * Cancels the future in registry without interrupting it, whatever the finished task's result.
     */
    @Override
    public final void onComplete(Task task) {
        ((ScheduledFuture) this.registry).cancel(false);
    }

    /**
     * A null resource gives null. Otherwise the resource is wrapped lazily as a drawable using the
     * Resources in registry.
     */
    @Override
    public final Resource transcode(Resource resource, Options pluginOfType) {
        Resources resources = (Resources) this.registry;
        if (resource == null) {
            return null;
        }
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }

    public final MeasurementRepository getRepository() {
        MeasurementRepository repository = ((MeasurementHub) this.registry).repository;
        MeasurementHub.ensureInitialized(repository);
        return repository;
    }

    public final MeasurementConfig getConfig() {
        return ((MeasurementHub) this.registry).config;
    }

    @Override
    public final ImageCache getImageCache() {
        return ((MeasurementHub) this.registry).imageCache;
    }

    @Override
    public final MeasurementLogger getScheduler() {
        MeasurementLogger measurementLogger = ((MeasurementHub) this.registry).logger;
        MeasurementHub.ensureActive(measurementLogger);
        return measurementLogger;
    }

    /**
     * Stores the delegate, then runs the queued actions in list order.
     */
    public final void setListener(LifecycleDelegate delegate) {
        DeferredHelper helper = (DeferredHelper) this.registry;
        helper.delegate = delegate;
        for (PendingAction action : (LinkedList<PendingAction>) helper.pendingActions) {
            LifecycleDelegate current = helper.delegate;
            action.run();
        }
        // The queue and saved state are cleared only after the loop, so an action that throws
        // leaves both unchanged.
        helper.pendingActions.clear();
        helper.savedState = null;
    }

    @Override
    public final AppConstants getSettings() {
        return ((MeasurementHub) this.registry).constants;
    }

    /**
     * Checks that the hub's timer is active, then calls verify on it.
     */
    public void shutdownBatch() {
        MeasurementTimer timer = ((MeasurementHub) this.registry).timer;
        MeasurementHub.ensureActive(timer);
        timer.verify();
    }
}
