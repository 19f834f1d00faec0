/*
 * Turns a fetched response into a result by chaining stage objects over its message list. The
 * repository and trigger given to the constructor feed two of the stages. The three stored
 * functions are then applied in turn. The chain ends with collecting, flattening, buffering and
 * taking the first element, and a last object built from the repository and trigger wraps that.
 */
package app.app.messaging;

/**
 * The in-app-messaging library's selection of the message to show for a trigger, from a fetched
 * response (the shrinker had merged it into FileTypeClassifier).
 */
public final class MessageSelectFunction implements sg.c_2 {
    public String loanID;
    public Object requestObj;
    public Object statusCall;
    public final Object callback;
    public final Object cameraPermission;

    /**
     * apply casts the fields back: requestObj to AppRepository, and statusCall, callback and
     * cameraPermission to sg.c_2. Any later assignment to the non-final fields must keep these
     * types. MessagingTasks.function is always the third function.
     */
    public MessageSelectFunction(AppRepository appRepository, String str, MessageFetchFunction obj, e5.x_2 obj2) {
        MessagingTasks gpsStatusReceiver = MessagingTasks.function;
        this.requestObj = appRepository;
        this.loanID = str;
        this.statusCall = obj;
        this.callback = obj2;
        this.cameraPermission = gpsStatusReceiver;
    }

    @Override
    public final Object apply(Object obj) {
        AppRepository repository = (AppRepository) this.requestObj;
        String trigger = this.loanID;
        sg.c_2 firstFunction = (sg.c_2) this.statusCall;
        sg.c_2 secondFunction = (sg.c_2) this.callback;
        sg.c_2 thirdFunction = (sg.c_2) this.cameraPermission;
        sc.e response = (sc.e) obj;
        tc.l_2.b_2 messages = response.n;
        int defaultBufferSize = ng.d_2.k;
        // A response whose n is null throws before any stage is built.
        if (messages == null) {
            throw new NullPointerException("source is null");
        }
        yg.m_2 messageSource = new yg.m_2<>(messages);
        s.d_2 repositoryFilter = new s.d_2(repository);
        yg.h_2 filteredByRepository = new yg.h_2<>(messageSource, repositoryFilter);
        s.e triggerFilter = new s.e(trigger, 2);
        yg.j_2 mapped = new yg.h_2<>(filteredByRepository, triggerFilter).b(firstFunction).b(secondFunction).b(thirdFunction);
        ng.d_2 collected = new yg.v_2<>(mapped).c();
        ug.a_2.g_2 identity = new ug.a_2.g_2<>();
        yg.p_2 flattened = new yg.p_2<>(collected, identity);
        int bufferSize = ng.d_2.k;
        ac.n_2.e0("bufferSize", bufferSize);
        yg.k_2 buffered = new yg.k_2<>(flattened, bufferSize);
        yg.f_2 first = new yg.f_2<>(buffered);
        androidx.appcompat.widget.l_2 resultFunction = new androidx.appcompat.widget.l_2(repository, 6, trigger);
        return new zg.g_2<>(first, resultFunction);
    }
}
