/*
 * Keeps the current JWT in one static field shared by the whole process; while it is null,
 * requests go out without Authorization.
 */
package fr.dalrolix.lec.network;

public class JWTSessionManager {

    private static String token;

    public static void setToken(String jwt) {
        token = jwt;
    }

    public static String getToken() {
        return token;
    }

}
