/*
 * Retrofit Callback that routes each outcome to one of three empty hooks, so subclasses override
 * only the cases they handle.
 */
package lib.kuaizhan.sohu.com.baselib.net;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调接口,请求执行完之后判断是否请求成功,如果成功调用onSuccess处理请求结果,失败则调用onResponseFailure
 */
public class ResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful means a 2xx status; other statuses still arrive here rather than in
        // onFailure, and go to onResponseFailure.
        if (response.isSuccessful()) {
            onSuccess(response.body());
            LogUtils.d("ResultCallback", response.raw().protocol().name() + "\n" + response.raw().request().url());
        } else {
            LogUtils.e(call.request().url().toString());
            onResponseFailure(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Reached when the call produced no usable response, for example after an I/O error.
        onRequestFailure(t);
    }

    protected void onSuccess(T result) {

    }

    protected void onResponseFailure(Response<T> response) {

    }

    protected void onRequestFailure(Throwable t) {

    }

}
