package utils;

public class AppConstants {
    // Vehicle images are served by the app server: taxi.server.url, as in network.ApiClient.
    public static final String IMAGE_BASE_URL = System.getProperty("taxi.server.url", "http://127.0.0.1:8390/");
}
