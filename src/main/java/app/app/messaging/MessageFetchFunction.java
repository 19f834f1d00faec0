/*
 * Builds reactive message chains for one AppRepository, with mode picking which of two jobs apply
 * does. Mode 0 takes an rc.b_2 message state and either returns it at once or pairs it with a
 * lookup of its id among the impressions loaded from impressionStorage. Any other mode takes a
 * String and reads messages either from messageCache or from a service fetch, as deviceFlags
 * decide. It then passes the responses to a MessageSelectFunction that holds a mode-0 instance of
 * this class.
 */
package app.app.messaging;

public final class MessageFetchFunction implements sg.c_2 {
    /**
     * Picks the branch of apply: 0 casts the input to rc.b_2, and any other value takes the
     * default branch, which casts it to String.
     */
    public final int mode;
    public final AppRepository repository;

    public MessageFetchFunction(AppRepository appRepository, int i) {
        this.mode = i;
        this.repository = appRepository;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        AppRepository repository = this.repository;
        switch (i) {
            case 0: {
                rc.b_2 state = (rc.b_2) obj;
                ng.h_2 result;
                // When s is set the state is returned as a single value at once, so no id is read
                // and impressionStorage is not touched.
                if (state.s) {
                    result = ng.h_2.d(state);
                } else {
                    ImpressionStorage storage = repository.impressionStorage;
                    String id;
                    // The id is the n field of r() when o.z_2.a matches q() against 1, and of p()
                    // otherwise.
                    if (o.z_2.a(state.q(), 1)) {
                        id = state.r().n;
                    } else {
                        id = state.p().n;
                    }
                    // Looks up whether the message id is among the stored impressions.
                    ng.h_2 impressions = storage.load();
                    s.s_2 toItems = s.s_2.o;
                    zg.k_2 impressionItems = new zg.k_2<>(impressions, toItems);
                    ng.l_2 itemSource;
                    // A source that implements vg.c_2 supplies its own a() result; any other is
                    // wrapped in zg.q_2.
                    if ((Object) impressionItems instanceof vg.c_2) {
                        itemSource = ((vg.c_2) (Object) impressionItems).a();
                    } else {
                        itemSource = new zg.q_2<>(impressionItems);
                    }
                    int bufferSize = ng.d_2.k;
                    ac.n_2.e0("maxConcurrency", Integer.MAX_VALUE);
                    ac.n_2.e0("bufferSize", bufferSize);
                    ng.l_2 flattened;
                    // A vg.g_2 source is read at once with call(): a null value gives the constant
                    // ah.d_2.k and any other value a single-value ah.i_2, so bufferSize is used
                    // only for other sources, through ah.e.
                    if (itemSource instanceof vg.g_2) {
                        Object value = ((vg.g_2) itemSource).call();
                        if (value == null) {
                            flattened = ah.d_2.k;
                        } else {
                            flattened = new ah.i_2<>(value);
                        }
                    } else {
                        flattened = new ah.e<>(itemSource, bufferSize);
                    }
                    ah.g_2 mapped = new ah.g_2<>(flattened);
                    // A null id fails here with NullPointerException, before the matcher around it
                    // is built.
                    if (id == null) {
                        throw new NullPointerException("element is null");
                    }
                    ug.a_2.d_2 equalsId = new ug.a_2.d_2<>(id);
                    ah.c_2 matches = new ah.c_2<>(mapped, equalsId);
                    bh.a_2 contains = new bh.a_2<>(matches);
                    Boolean fallback = Boolean.FALSE;
                    if (fallback == null) {
                        throw new NullPointerException("value is null");
                    }
                    bh.c_2 fallbackSingle = new bh.c_2<>(fallback);
                    ug.a_2.f_2 fallbackFunction = new ug.a_2.f_2<>(fallbackSingle);
                    bh.d_2 withFallback = new bh.d_2<>(contains, fallbackFunction);
                    IndexedConsumer resultConsumer = new IndexedConsumer(1, state);
                    bh.b_2 observed = new bh.b_2<>(withFallback, resultConsumer);
                    k8.a_2 predicate = k8.a_2.s;
                    zg.e filtered = new zg.e<>(observed, predicate);
                    s.f_2 toState = new s.f_2(state);
                    result = new zg.k_2<>(filtered, toState);
                }
                return result;
            }
            default: {
                String phoneNumber = (String) obj;
                MessageCache cache = repository.messageCache;
                CachedValueCallable cachedCallable = new CachedValueCallable(cache);
                ng.h_2 inMemory = new zg.h_2<>(cachedCallable);
                tc.v_2<sc.e> parser = sc.e.p.j();
                ProtoStorage storage = cache.storage;
                ProtoReadCallable readCallable = new ProtoReadCallable(storage, parser);
                zg.h_2 fromStorage = new zg.h_2<>(readCallable);
                IndexedConsumer storeConsumer = new IndexedConsumer(0, cache);
                ug.a_2.b_2 noOp;
                // noOp is assigned inline here and reused below in each zg.n_2 slot that needs no
                // action.
                ng.h_2 cached = inMemory.g(new zg.n_2<>(fromStorage, storeConsumer, noOp = ug.a_2.d));
                s.f_2 validCheck = new s.f_2(cache);
                zg.d_2 valid = new zg.d_2<>(cached, validCheck);
                IndexedErrorConsumer cacheErrorConsumer = new IndexedErrorConsumer(0, cache);
                zg.n_2 withErrorConsumer = new zg.n_2<>(valid, noOp, cacheErrorConsumer);
                v8.b_2 successAction = v8.b_2.A;
                zg.n_2 withSuccessAction = new zg.n_2<>(withErrorConsumer, successAction, noOp);
                ac.n_2 errorAction = ac.n_2.q;
                ng.h_2 cacheSource = new zg.n_2<>(withSuccessAction, noOp, errorAction).e(zg.c_2.k);
                FetchSuccessConsumer fetchConsumer = new FetchSuccessConsumer(repository);
                // Each message state is checked by a mode-0 instance inside MessageSelectFunction.
                MessageFetchFunction filterFunction = new MessageFetchFunction(repository, 0);
                e5.x_2 eventCheck = new e5.x_2(repository, 7, phoneNumber);
                MessageSelectFunction responseFunction = new MessageSelectFunction(repository, phoneNumber, filterFunction, eventCheck);
                ng.h_2 impressions = repository.impressionStorage.load();
                wa.a_2 impressionErrorAction = wa.a_2.m;
                ng.h_2 observedImpressions = new zg.n_2<>(impressions, noOp, impressionErrorAction);
                sc.b_2 defaultImpressions = sc.b_2.o;
                if (defaultImpressions == null) {
                    throw new NullPointerException("item is null");
                }
                // The same sc.b_2.o default is passed to both g and e, each wrapped in its own
                // ng.h_2.d.
                ng.h_2 impressionsOrDefault = observedImpressions.g(ng.h_2.d(defaultImpressions)).e(ng.h_2.d(defaultImpressions));
                d9.i_2<ac.a_2> idTask = repository.idSource.b();
                s.l_2 taskSource = new s.l_2(idTask);
                zg.b_2 idSource = new zg.b_2<>(taskSource);
                ng.o_2 scheduler = repository.schedulers.a;
                // A null scheduler fails while the chain is still being built, not when it later
                // runs.
                if (scheduler == null) {
                    throw new NullPointerException("scheduler is null");
                }
                zg.l_2 idOnScheduler = new zg.l_2<>(idSource, scheduler);
                n2.x_2 serviceFetch = new n2.x_2(repository, idOnScheduler);
                DeviceFlags flags = repository.deviceFlags;
                ng.h_2 responses;
                // Fresh installs skip the cache only on foreground; otherwise test devices always skip it.
                if (flags.freshInstall ? phoneNumber.equals("ON_FOREGROUND") : flags.testDevice) {
                    String.format("Forcing fetch from service rather than cache. Test Device: %s | App Fresh Install: %s",
                            Boolean.valueOf(flags.testDevice), Boolean.valueOf(flags.freshInstall));
                    df.g_2.I();
                    // fetchConsumer is never attached on this path, so service responses reach
                    // responseFunction without passing through it.
                    responses = new zg.g_2<>(impressionsOrDefault, serviceFetch);
                } else {
                    df.g_2.H();
                    zg.g_2 fetched = new zg.g_2<>(impressionsOrDefault, serviceFetch);
                    // cacheSource is the receiver here; the service fetch, with fetchConsumer
                    // attached as the success action, is only the argument to g.
                    responses = cacheSource.g(new zg.n_2<>(fetched, fetchConsumer, noOp));
                }
                zg.g_2 messages = new zg.g_2<>(responses, responseFunction);
                // When the chain implements vg.b_2 its c() result is returned; otherwise it is
                // wrapped in zg.p_2.
                return (Object) messages instanceof vg.b_2 ? ((vg.b_2) (Object) messages).c() : new zg.p_2<>(messages);
            }
        }
    }
}
