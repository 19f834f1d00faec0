package app.di;

/**
 * Module for InterceptorFactory, where it is only null-checked via getClass.
 */
public final class FirebaseAppHolder {
    public final wa.d_2 firebaseApp;

    public FirebaseAppHolder(wa.d_2 firebaseApp) {
        this.firebaseApp = firebaseApp;
    }
}
