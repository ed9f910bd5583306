/*
 * Form-encoded POST to newInc, relative to the base URL; the two parameters are sent as the fields
 * traceId and traceKey.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.pv;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PvService {
    @FormUrlEncoded
    @POST("newInc")
    Call<Void> postStatics(@Field("traceId") String trackId,
                           @Field("traceKey") String trackInfo);
}
