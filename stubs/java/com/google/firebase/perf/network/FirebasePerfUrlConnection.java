// Stand-in for Firebase Performance's URL connection wrapper (see AppStartTrace): the connection is
// handed back as it is, unmonitored.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
