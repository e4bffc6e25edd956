/*
 * Carries the Firebase messaging token, which Gson writes under the JSON key token.
 */
package fr.dalrolix.lec.firebase;

import com.google.gson.annotations.SerializedName;

public class DeviceInformationDTO {

    @SerializedName("token")
    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
