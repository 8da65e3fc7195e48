/*
 * True only when an active network exists and reports itself connected.
 */
package ir.eltevan.app.chidane.help;

import ir.eltevan.app.chidane.library.G;

public class ConnectivityReceiver {

    public static boolean internetConnected() {
        return G.checkOnlineState();
    }
}
