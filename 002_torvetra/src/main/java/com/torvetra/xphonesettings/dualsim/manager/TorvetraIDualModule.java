package com.torvetra.xphonesettings.dualsim.manager;

import android.content.Context;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.util.ArrayList;

/**
 * The dual-SIM module as its loader sees it.
 */
public interface TorvetraIDualModule {

	Object commonInterface(int opId, Object... args);

	void destoryMySelf();

	boolean forceUpdateDualModuleConfig(Context context);

	ArrayList<TorvetraDualPhoneStateListener> getAllDualPhoneStateListeners();

	Context getAppContext();

	String getArriveAtLog();

	TorvetraDualEnv getDualEnv();

	TorvetraDualPhone getDualPhone(Context context, int cardNum);

	String getDualSchemeId();

	TorvetraDualTelephony getDualTelephony();

	int getDualVersion();

	int getNowNetWorkCard(Context context);

	void init(Context context);

	void init(Context context, String schemeOverride);

	void initForCache(Context context);

	boolean isDualPhoneNeed(Context context);

	boolean isSupportIPCall();

	boolean needSplitLongSMS();

	void notifyDualModuleUpdated(Context context);

	void reset();

	boolean sptIncallId();

	boolean sptInsmsId();

	boolean sptOutcallId();
}
