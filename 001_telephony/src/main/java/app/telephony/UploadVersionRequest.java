/*
 * Binds BaseApiRequest to a POST of UploadVersionRequestBean to the plugin version upload path,
 * with the reply parsed as UploadVersionResponseBean.
 */
package app.telephony;

import com.torvetra.virtual.net.bean.UploadVersionRequestBean;
import com.torvetra.virtual.net.bean.UploadVersionResponseBean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class UploadVersionRequest extends BaseApiRequest<UploadVersionRequest.UploadVersionApi, UploadVersionRequestBean, UploadVersionResponseBean> {
    @Override
    Call<ResponseBody> createCall(UploadVersionApi api) {
        return api.uploadVersion(getRequest());
    }

    @Override
    public Class getApiClass() {
        return UploadVersionApi.class;
    }

    @Override
    public Class getResponseClass() {
        return UploadVersionResponseBean.class;
    }

    interface UploadVersionApi {
        @POST("/xphone/api/v1.0/UploadFramePluginVersion")
        Call<ResponseBody> uploadVersion(@Body UploadVersionRequestBean request);
    }
}
