/*
 * Keeps one process-wide Socket.IO client for the URL in the taxi.socket.url system property,
 * defaulting to a loopback address. getInstance is synchronized and compares the property on every
 * call, and connectSocket connects only when the client isn't already connected.
 */
package utils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SocketManager {
    private static SocketManager instance;
    private final String url;
    private final Socket socket;

    private SocketManager(String url) {
        this.url = url;
        try {
            socket = IO.socket(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A changed taxi.socket.url setting replaces the socket. */
    public static synchronized SocketManager getInstance() {
        String url = System.getProperty("taxi.socket.url", "http://127.0.0.1:8390");
        if (instance == null || !instance.url.equals(url)) {
            if (instance != null) {
                // Callers that got the old socket from getSocket keep a disconnected object and
                // must fetch the socket again.
                instance.socket.disconnect();
            }
            instance = new SocketManager(url);
        }
        return instance;
    }

    public void connectSocket() {
        if (!socket.connected()) {
            socket.connect();
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
