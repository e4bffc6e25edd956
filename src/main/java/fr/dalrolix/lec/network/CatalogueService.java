/*
 * Retrofit API of the catalogue server: two JSON POSTs relative to the current base URL, both with
 * empty responses. The token endpoint is exempt from the Authorization header.
 */
package fr.dalrolix.lec.network;

import fr.dalrolix.lec.firebase.DeviceInformationDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CatalogueService {

    @POST("api/register-firebase-token")
    Call<Void> registerToken(@Body DeviceInformationDTO deviceInformationDTO);

    @POST("api/stats/importManuel")
    Call<Void> sendStat(@Body ImportManuelStatsDTO importManuelStatsDTO);

}
