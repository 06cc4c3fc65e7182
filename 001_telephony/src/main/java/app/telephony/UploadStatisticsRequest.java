/*
 * Binds BaseApiRequest to a POST of UploadStaticsRequestBean to the statistics upload path, with
 * the reply parsed as UploadStaticsResponseBean.
 */
package app.telephony;

import com.torvetra.virtual.net.bean.UploadStaticsRequestBean;
import com.torvetra.virtual.net.bean.UploadStaticsResponseBean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class UploadStatisticsRequest extends BaseApiRequest<UploadStatisticsRequest.UploadStatisticsApi, UploadStaticsRequestBean, UploadStaticsResponseBean> {
    @Override
    Call<ResponseBody> createCall(UploadStatisticsApi api) {
        // getRequest() is non-null here, because sendRequest calls createCall only after checking
        // it.
        return api.uploadStatistics(getRequest());
    }

    @Override
    public Class getApiClass() {
        return UploadStatisticsApi.class;
    }

    @Override
    public Class getResponseClass() {
        return UploadStaticsResponseBean.class;
    }

    interface UploadStatisticsApi {
        @POST("/xphone/api/v1.0/UploadFramePluginStatistics")
        Call<ResponseBody> uploadStatistics(@Body UploadStaticsRequestBean request);
    }
}
