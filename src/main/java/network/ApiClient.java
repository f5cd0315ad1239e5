/*
 * Builds and caches Retrofit instances, one for the app server and one for the map web services,
 * both sharing a single Gson for JSON conversion. A system property may replace each base URL, and
 * a cached instance is rebuilt whenever its base URL no longer matches. Callbacks are posted to
 * the main looper, so enqueue results can touch views.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final Gson gson = new Gson();
    private static Retrofit retrofit;
    private static Retrofit googleRetrofit;

    public static Retrofit getClient() {
        // Defaults to a local server. Setting taxi.server.url redirects every app-server call;
        // keep the trailing slash, since relative paths such as api/types resolve against it.
        String url = System.getProperty("taxi.server.url", "http://127.0.0.1:8390/");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = build(url);
        }
        return retrofit;
    }

    /**
     * This is an instance method, but it caches in a static field, so all instances share one
     * client. The property takes precedence over the url argument.
     */
    public Retrofit getGoogleApiClient(String url) {
        String baseUrl = System.getProperty("taxi.google.url", url);
        if (googleRetrofit == null || !googleRetrofit.baseUrl().toString().equals(baseUrl)) {
            googleRetrofit = build(baseUrl);
        }
        return googleRetrofit;
    }

    public static RequestBody makeJSONRequestBody(JSONObject jsonObject) {
        // Sends the JSON object's text as the request body with a UTF-8 JSON media type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    public static Gson getGson() {
        return gson;
    }

    private static Retrofit build(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // callbacks on the main thread, as Retrofit does on a device (off-device it would not)
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }
}
