/*
 * Builds and holds a dual-SIM environment and telephony object for a scheme id, creating them
 * lazily and swapping them at runtime. initDualEnv picks the scheme from an override, from
 * DualSimDetector2, or "18" when SmsManager cannot be loaded, and then builds both objects through
 * DualSimFactory. If that fails it retries with the stored scheme id, and then with "00", setting
 * the status to 0. Getters call init whenever their field is null and an application context is
 * known. forceUpdateDualModuleConfig moves the registered phone-state listeners onto a freshly
 * built telephony. commonInterface maps operation ids 1 to 4 to the status and to the device
 * checks.
 */
package com.torvetra.xphonesettings.mobilesafe.telephonyfactory;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraIDualModule;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualSimFactory;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualSimDetector2;

import app.telephony.DeviceChecks;

import java.util.ArrayList;
import java.util.List;

public class DualModuleImpl implements TorvetraIDualModule {
	
	public final static boolean DEBUG_DUAL=false;
	
	/**
	 * Sent through LocalBroadcastManager by notifyDualModuleUpdated, which
	 * forceUpdateDualModuleConfig calls after a successful swap, so only receivers in this process
	 * see it.
	 */
	public final static String ACTION_DUAL_MODULE_UPDATE = "com.torvetra.action.DUAL_MODULE_UPDATE";
	
	/**
	 * Last card index reported by getNowNetWorkCard; previousNetCardIndex holds the prior value so
	 * that a result of -1 can be undone.
	 */
	private int netCardIndex;
	private int previousNetCardIndex;
	private TorvetraDualTelephony dualTelephony;
	public TorvetraDualEnv telephoneEnvConfig;
	private Context appContext;
	private String dualSchemeId;
	/**
	 * Set to 1 at the start of each initialisation and dropped to 0 only when both the first and
	 * the retry attempt throw; returned by operation id 1.
	 */
	private int initStatus;
	/**
	 * Stored by init(Context, String) so that later calls to init(Context), including the lazy
	 * ones from the getters, keep using the same override.
	 */
	private String initSchemeOverride;

	public DualModuleImpl() {
		netCardIndex = 0;
		previousNetCardIndex = 0;
		dualTelephony = null;
		telephoneEnvConfig = null;
		appContext = null;
		dualSchemeId = null;
		initStatus = 1;
		initSchemeOverride = null;
	}
	
	private Object getInitStatus(Object[] args) {
		return Integer.valueOf(initStatus);
	}

	/**
	 * Synchronized, and it does nothing once telephoneEnvConfig is set, so repeated or concurrent
	 * calls build the environment at most once until destoryMySelf clears it.
	 */
	private void initDualEnv(Context context, String schemeOverride, boolean needSaveInitKey) {
		TorvetraDualEnv gddev=null;
		
		synchronized (this) {

			if (this.telephoneEnvConfig == null) {
				initStatus = 1;
				// Kept so that getDualEnv and getDualTelephony can re-run init later without a
				// caller-supplied context.
				this.appContext = context.getApplicationContext();
				Context appContext = this.appContext;
				
				try {
					
					String dualSchemeId = schemeOverride;
					// A null or empty override, such as the "" passed by initForCache, defers to
					// the detector's result.
					if (TextUtils.isEmpty((CharSequence) dualSchemeId)) {
						dualSchemeId = DualSimDetector2.getResultPackage(appContext,false);
					}
					
					// Without SmsManager, fall back to scheme "18"
					if (isSmsManagerAbsent()) {
						dualSchemeId = "18";
					}
					
					this.dualSchemeId = dualSchemeId;
					DualSimFactory factory = new DualSimFactory(appContext, dualSchemeId);
					gddev = factory.getEnv();
					this.dualTelephony =
							factory.getTelephony();
					// The returned data state is discarded; the call only matters in that an
					// exception here sends control to the retry path.
					if (gddev.getCardCount() == 2) {
						((TorvetraDualPhone) this.dualTelephony.getPhoneCardsList().get(1)).getDataState();
					}
					this.dualTelephony
							.getCurrentNetCard(appContext);
					// The key has the form version_scheme; with app version 3.1 and scheme 07 it
					// is "3.1_07", which initForCache later splits apart.
					if (needSaveInitKey) {
						String hkversion = TorvetraDualMainEntry.getHostAppUtils().getAppVersion();
						String nowKey = hkversion + "_" + dualSchemeId;
						TorvetraDualMainEntry.getHostAppUtils().setString(context, "dual_init_pkg_key", nowKey);
					}
				} catch (Throwable th) {

						// Retries with this.dualSchemeId, which is the scheme chosen above if the
						// failure came after that field was assigned, and otherwise is whatever
						// value the field held before.
						try {
							DualSimFactory factory = new DualSimFactory(appContext, this.dualSchemeId);
							gddev = factory.getEnv();
							this.dualTelephony =
									factory.getTelephony();
							if (gddev.getCardCount() == 2) {
								((TorvetraDualPhone) this.dualTelephony.getPhoneCardsList().get(1)).getDataState();
							}
							this.dualTelephony
									.getCurrentNetCard(appContext);
							if (needSaveInitKey) {
								String hkversion = TorvetraDualMainEntry.getHostAppUtils().getAppVersion();
								String nowKey = hkversion + "_" + this.dualSchemeId;
								TorvetraDualMainEntry.getHostAppUtils().setString(context, "dual_init_pkg_key", nowKey);
							}
						} catch (Throwable tw) {
							// This last attempt with "00" sits outside any try, so an exception
							// here leaves initDualEnv with telephoneEnvConfig still null.
							initStatus = 0;
							
							// Both attempts failed: fall back to the default scheme "00"
							this.dualSchemeId="00";
							DualSimFactory factory = new DualSimFactory(appContext, this.dualSchemeId);
							gddev = factory.getEnv();
							this.dualTelephony = factory.getTelephony();
						}
				}
				
				// Assigned last; its non-null value is what the guard above and the lazy getters
				// treat as finished initialisation.
				this.telephoneEnvConfig = gddev;
			}
		}

	}
	/**
	 * Returns true only when the class lookup throws ClassNotFoundException.
	 */
	private static boolean isSmsManagerAbsent(){
		
		try {
			 Class.forName("android.telephony.SmsManager");
			 return false;
		} catch (ClassNotFoundException e) {
			 // do nothing;
		}
		
		return true;
	}
	


	private Object invokeSdkOpA(Object[] args) {
		return DeviceChecks.needsLegacyPhoneHandling(args);
	}

	private Object invokeSdkOpB(Object[] args) {
		return DeviceChecks.isAndroid6(args);
	}
	
	

	private Object invokeSdkOpC(Object[] args) {
		return DeviceChecks.isOffhookWithBadSubscription(args);
	}

	/**
	 * Ids 1 to 4 are dispatched and any other id yields null.
	 */
	@Override
	public Object commonInterface(int opId, Object... args) {
		
		switch (opId) {
			case 1:
				return getInitStatus(args);
			case 2:
				return invokeSdkOpA(args);
			case 3:
				return invokeSdkOpB(args);
			case 4:
				return invokeSdkOpC(args);
			default:
				return null;
		}
		
	}

	/**
	 * appContext is kept, so a later getDualEnv or getDualTelephony call rebuilds both objects.
	 */
	@Override
	public void destoryMySelf() {
		dualTelephony = null;
		telephoneEnvConfig = null;
	}

	/**
	 * The scheme id is updated before the try, so it changes even when the rebuild fails. Any
	 * throwable, including one from a null current telephony, makes the method return false.
	 */
	@Override
	public boolean forceUpdateDualModuleConfig(Context context) {
		
		synchronized (this) {
			boolean isSuccess = false;
			this.dualSchemeId = DualSimDetector2.getResultPackage(context,true);
			try {
				
				DualSimFactory factory = new DualSimFactory(context, this.dualSchemeId);
				TorvetraDualEnv gddev = factory.getEnv();
				TorvetraDualTelephony newdualTel = factory.getTelephony();
				// The listeners are read from the old telephony before the swap. They are removed
				// from it with mask 0 and then registered on the new one with mask 32.
				List<TorvetraDualPhoneStateListener> gddActList = this.dualTelephony.getAllPhoneStateListeners();
				int i;
				if (gddActList != null) {
					for (i = 0; i < gddActList.size(); i++) {
						this.dualTelephony
								.listen((TorvetraDualPhoneStateListener) gddActList
										.get(i), 0);
					}
				}
				this.dualTelephony = newdualTel;
				this.telephoneEnvConfig = gddev;
				if (gddActList != null) {
					i = 0;
					while (i < gddActList.size()) {
						this.dualTelephony
								.listen((TorvetraDualPhoneStateListener) gddActList
										.get(i), 32);
						i++;
					}
				}
				notifyDualModuleUpdated(context);
				isSuccess = true;
				return true;
			} catch (Throwable th) {
				return isSuccess;
			}
		}
	}

	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllDualPhoneStateListeners() {
		return this.dualTelephony.getAllPhoneStateListeners();
	}

	@Override
	public Context getAppContext() {
		return this.appContext;
	}

	@Override
	public String getArriveAtLog() {
		return DualSimDetector2.getStatusKey();
	}

	@Override
	public TorvetraDualEnv getDualEnv() {
		if (this.telephoneEnvConfig == null && this.appContext != null) {
			init(this.appContext);
		}
		return this.telephoneEnvConfig;
	}

	@Override
	public TorvetraDualPhone getDualPhone(Context context, int cardNum) {
		
		if (this.telephoneEnvConfig == null) {
			init(context);
		}
		ArrayList<TorvetraDualPhone> gddp;
		// A cardNum above the card count returns card 0. With two cards, 3 returns card 0 here,
		// while 2 passes this check and then falls to card 0 through the range check below.
		if (cardNum > this.telephoneEnvConfig.getCardCount()) {
			return (TorvetraDualPhone) getDualTelephony().getPhoneCardsList().get(0);
		}
		try {
			gddp = getDualTelephony().getPhoneCardsList();
		} catch (Throwable th) {
			init(context);
			gddp = getDualTelephony().getPhoneCardsList();
		}
		if (cardNum < 0 || cardNum >= gddp.size()) {
			return (TorvetraDualPhone) gddp.get(0);
		}
		return (TorvetraDualPhone) gddp.get(cardNum);
	}

	@Override
	public String getDualSchemeId() {
		return this.dualSchemeId;
	}

	@Override
	public TorvetraDualTelephony getDualTelephony() {
		if (this.dualTelephony == null && this.appContext != null) {
			init(this.appContext);
		}
		return this.dualTelephony;
	}

	@Override
	public int getDualVersion() {
		return 2;
	}

	@Override
	public int getNowNetWorkCard(Context context) {
		
		try {
			this.previousNetCardIndex = this.netCardIndex;
			Context aContext = context.getApplicationContext();
			this.netCardIndex = getDualTelephony().getCurrentNetCard(aContext);
			// A result of -1 keeps the previous index; for example, previous 1 and result -1
			// leaves 1. Exceptions are swallowed and the last stored index is returned.
			if (this.netCardIndex == -1) {
				this.netCardIndex = this.previousNetCardIndex;
			}
		} catch (Exception e) {
		}
		return this.netCardIndex;
	}

	@Override
	public void init(Context context) {
		initDualEnv(context, this.initSchemeOverride, false);
	}

	@Override
	public void init(Context context, String schemeOverride) {
		this.initSchemeOverride = schemeOverride;
		initDualEnv(context, schemeOverride, false);
	}

	/**
	 * The stored key is split at its first underscore; "3.1_07" gives version "3.1" and scheme
	 * "07". The cached scheme is reused only when the version matches the current app version;
	 * otherwise detection runs again and the key is rewritten.
	 */
	@Override
	public void initForCache(Context context) {
		String cacheKey = TorvetraDualMainEntry.getHostAppUtils().getString(context, "dual_init_pkg_key");
		if (TextUtils.isEmpty(cacheKey)) {
			initDualEnv(context, "", true);
			return;
		}
		int location = cacheKey.indexOf("_");
		String schemeOverride = cacheKey.substring(location + 1,
				cacheKey.length());
		String version = cacheKey.substring(0, location);
		if (version.equals(TorvetraDualMainEntry.getHostAppUtils().getAppVersion())) {
			initDualEnv(context, schemeOverride, true);
		} else {
			initDualEnv(context, "", true);
		}
	}

	@Override
	public boolean isDualPhoneNeed(Context context) {
		return DeviceChecks.isKnownBuggyDevice(context);
	}

	@Override
	public boolean isSupportIPCall() {
		return DeviceChecks.isEnabled();
	}

	@Override
	public boolean needSplitLongSMS() {
		return DeviceChecks.isGalaxyLegacy();
	}

	@Override
	public void notifyDualModuleUpdated(Context context) {
		Intent intent = new Intent(ACTION_DUAL_MODULE_UPDATE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean sptIncallId() {
		return DeviceChecks.needsLegacyWorkaround();
	}

	@Override
	public boolean sptInsmsId() {
		return DeviceChecks.isLegacyDevice();
	}

	@Override
	public boolean sptOutcallId() {
		return DeviceChecks.needsSpecialHandling();
	}


}
