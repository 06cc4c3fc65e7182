package app.telephony;

import com.torvetra.virtual.net.bean.WhileListRequestBean;
import com.torvetra.virtual.net.bean.WhileListResponseBean;

/**
 * Posts a WhileListRequestBean to GetWhiteList and parses the reply as WhileListResponseBean.
 */
public class WhiteListRequest extends BaseApiRequest<WhiteListRequest.WhiteListApi, WhileListRequestBean, WhileListResponseBean> {
    
    @Override
    public Class getApiClass() {
        return WhiteListApi.class;
    }
    
    @Override
    public Class getResponseClass() {
        return WhileListResponseBean.class;
    }
    
    @Override
    Call<ResponseBody> createCall(WhiteListApi api) {
        Call<ResponseBody> call = api.getWhiteList(getRequest());
        return call;
    }
    
    
    /**
     * The path is appended to the base URL set in BaseApiRequest.sendRequest.
     */
    interface WhiteListApi {
        @Post("/xphone/api/v1.0/GetWhiteList")
        Call<ResponseBody> getWhiteList(@Body WhileListRequestBean request);
    }
    
}
