/*
 * Runs three synchronous server exchanges built on the request classes: fetching the app
 * whitelist, uploading plugin usage statistics and uploading installed plugin versions. Each one
 * builds a request bean with the client id, calls execute on the calling thread and checks the
 * head status code of the reply. Every exception is caught and logged, so callers never see a
 * failure. Only syncWhiteList changes local state: it writes two private SharedPreferences files,
 * refreshes the whitelist cache and sends a broadcast.
 */
package app.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvetra.torvetra_xphone.net.appwhitelist.bean.AppWhiteListRequestBean;
import com.torvetra.torvetra_xphone.net.appwhitelist.bean.AppwhiteListResponseBean;
import com.torvetra.virtual.helper.utils.ClientInfo;
import com.torvetra.virtual.helper.utils.Logger;
import com.torvetra.virtual.helper.utils.WhiteListCache;
import com.torvetra.virtual.net.bean.UploadStaticsRequestBean;
import com.torvetra.virtual.net.bean.UploadStaticsResponseBean;
import com.torvetra.virtual.net.bean.UploadVersionRequestBean;
import com.torvetra.virtual.net.bean.UploadVersionResponseBean;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ServerSync {
    private static String TAG = ServerSync.class.getSimpleName();
    
    public static void syncWhiteList() {
        SharedPreferences whitelistversionSp = HostCore.getHostContext().getContext().getSharedPreferences("whitelistVersion", Context.MODE_PRIVATE);
        // The last stored version code goes into the request, or "0" before the first stored sync.
        String versionCode = whitelistversionSp.getString("version_code", "0");
        WhiteListRequest request = new WhiteListRequest();
        request.setRequest(new AppWhiteListRequestBean(versionCode, ClientInfo.getClientId(), "1.0.1"));
        try {
            AppwhiteListResponseBean response = request.execute();
            if (response != null) {
                // A null reply, from a non-200 code or a failed check, or a reply without a head
                // or body, leaves everything unchanged.
                if (response.getBody() != null && response.getHead() != null) {
                    if ("000000".equals(response.getHead().getStatuscode())) {
                        SharedPreferences.Editor edit
                                = HostCore.getHostContext().getContext().getSharedPreferences("whitelist", Context.MODE_PRIVATE).edit();
                        // Each returned package name is stored as true; names already stored but
                        // missing from this reply are not removed.
                        for(int i = 0; i < response.getBody().getPackage_name().size(); ++i){
                            edit.putBoolean(response.getBody().getPackage_name().get(i), true);
                        }
                        // apply() updates the in-memory preferences at once, so later reads of
                        // them in this process see the new entries before they reach disk.
                        edit.apply();
                        // The version code is saved only after the list entries, and only for
                        // status "000000".
                        whitelistversionSp.edit().putString("version_code", response.getBody().getVersion_code()).apply();
                        WhiteListCache.refresh();
                        Intent whatIntent =new Intent();
                        whatIntent.setAction("com.torvetra.whitelist");
                        HostCore.getHostContext().getContext().sendBroadcast(whatIntent);
                    } else {
                        // Any other status is dropped, and only "000005" is logged.
                        if("000005".equals(response.getHead().getStatuscode())) {
                            Logger.warn(TAG, "app white list json invalid");
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // All three handlers do the same thing, so network and parsing errors alike end here.
            Logger.printException(TAG, e);
        } catch (IOException e) {
            Logger.printException(TAG, e);
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }
    }

    /**
     * Sends the given package and class names with the client id; the outcome is only logged.
     */
    public static void uploadStatistics(String packageName, String className) {
        Logger.debug(TAG, "UploadFramePluginStatistics");
        UploadStatisticsRequest request = new UploadStatisticsRequest();
        UploadStaticsRequestBean staticsRequestBean = new UploadStaticsRequestBean(ClientInfo.getClientId(), packageName, className);
        Logger.warn("TAGTAG", "result=%s", staticsRequestBean.toString());
        request.setRequest(staticsRequestBean);
        try {
            UploadStaticsResponseBean response = request.execute();
            if (response != null) {
                if(response.getHead() != null) {
                    if ("000000".equals(response.getHead().getStatuscode())) {
                        Logger.info(TAG, "UploadFramePluginStatics success");
                    } else {
                        Logger.warn(TAG, "UploadFramePluginStatics failed:%s", response.getHead().getStatusmsg());
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            Logger.printException(TAG, e);
        } catch (IOException e) {
            Logger.printException(TAG, e);
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }
    }

    /**
     * Reports the client version together with the versions of whichever known plugins are
     * installed, which PluginVersions fills in before the request is sent.
     */
    public static void uploadVersion() {
        Logger.debug(TAG, "UploadVersion");
        UploadVersionRequest request = new UploadVersionRequest();
        UploadVersionRequestBean versionRequestBean = new UploadVersionRequestBean(ClientInfo.getClientId(), ClientInfo.getClientVersion());
        PluginVersions.fillVersions(versionRequestBean);
        request.setRequest(versionRequestBean);
        try {
            UploadVersionResponseBean response = request.execute();
            if (response != null) {
                if(response.getHead() != null) {
                    if ("000000".equals(response.getHead().getStatuscode())) {
                        Logger.info(TAG, "UploadVersion success");
                    } else {
                        Logger.warn(TAG, "UploadVersion failed:%s", response.getHead().getStatusmsg());
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            Logger.printException(TAG, e);
        } catch (IOException e) {
            Logger.printException(TAG, e);
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }
    }
}
