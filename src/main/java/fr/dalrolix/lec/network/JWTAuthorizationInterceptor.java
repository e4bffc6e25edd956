/*
 * Adds a JSON Accept header and a Bearer Authorization header to outgoing OkHttp requests, using
 * the token JWTSessionManager holds statically. Requests to the authentication and
 * token-registration paths pass through untouched.
 */
package fr.dalrolix.lec.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class JWTAuthorizationInterceptor implements Interceptor {

    private static final String TAG = "JWTAuthInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // These are exact matches on the encoded path. A base URL with its own path prefix makes
        // these checks miss, and the headers are then added.
        if (request.url().encodedPath().equals("/api/authenticate")) {
            return chain.proceed(request);
        }

        if (request.url().encodedPath().equals("/api/register-firebase-token")) {
            return chain.proceed(request);
        }

        Request.Builder newBuilder = request.newBuilder();
        newBuilder.header("Accept", "application/json");

        // With no token, the request is sent without Authorization. The token is read again below,
        // and setAuthHeader rechecks null in case it was cleared between the two reads.
        if (JWTSessionManager.getToken() != null) {
            String authToken = JWTSessionManager.getToken();
            setAuthHeader(newBuilder, authToken);
        }

        return chain.proceed(newBuilder.build());
    }

    private boolean isRetry(Request request) {
        return request.tag() != null && request.tag().equals(Retried.class);
    }

    private void setAuthHeader(Request.Builder builder, String token) {
        if (token != null) //Add Auth token to each request if authorized
        {
            // header() replaces any Authorization header already on the request instead of adding
            // a second one.
            builder.header("Authorization",
                    String.format("Bearer %s", token));
        }
    }

    //used for identifying retried request
    public class Retried {
    }
}
