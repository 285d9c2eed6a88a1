// Stand-in for Firebase's FirebaseApp (firebase-common), as far as the app calls it.
// There is no Firebase project on these machines: the one default app just names itself.
package com.google.firebase;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final FirebaseApp DEFAULT = new FirebaseApp(DEFAULT_APP_NAME);

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }
}
