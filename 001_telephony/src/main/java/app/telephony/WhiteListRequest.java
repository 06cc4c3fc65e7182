/*
 * Supplies the whitelist API interface, the response class and the call to BaseApiRequest, which
 * sends the stored bean and parses a 200 reply.
 */
package app.telephony;

import com.torvetra.torvetra_xphone.net.appwhitelist.bean.AppWhiteListRequestBean;
import com.torvetra.torvetra_xphone.net.appwhitelist.bean.AppwhiteListResponseBean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts an AppWhiteListRequestBean to GetWhiteList and parses the reply as AppwhiteListResponseBean.
 */
public class WhiteListRequest extends BaseApiRequest<WhiteListRequest.WhiteListApi, AppWhiteListRequestBean, AppwhiteListResponseBean> {
    
    @Override
    public Class getApiClass() {
        return WhiteListApi.class;
    }
    
    @Override
    public Class getResponseClass() {
        return AppwhiteListResponseBean.class;
    }
    
    @Override
    Call<ResponseBody> createCall(WhiteListApi api) {
        // The bean set by setRequest becomes the body. sendRequest only reaches this line with a
        // non-null bean, and ServerSync.syncWhiteList sets the bean before calling execute.
        Call<ResponseBody> call = api.getWhiteList(getRequest());
        return call;
    }
    
    
    interface WhiteListApi {
        @POST("/xphone/api/v1.0/GetWhiteList")
        Call<ResponseBody> getWhiteList(@Body AppWhiteListRequestBean request);
    }
    
}
