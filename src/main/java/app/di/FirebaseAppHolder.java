/*
 * Holds one FirebaseApp so it can be injected as a module.
 */
package app.di;

import com.google.firebase.FirebaseApp;

public final class FirebaseAppHolder {
    public final FirebaseApp firebaseApp;

    public FirebaseAppHolder(FirebaseApp firebaseApp) {
        this.firebaseApp = firebaseApp;
    }
}
