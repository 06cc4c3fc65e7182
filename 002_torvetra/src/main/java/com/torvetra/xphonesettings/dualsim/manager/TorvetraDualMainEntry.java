package com.torvetra.xphonesettings.dualsim.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

/**
 * The program's own loader of the dual-SIM module: it creates the one DualModuleImpl, initialises
 * it with the app context and serves the module's accessors as statics to the SDK classes.
 */
public class TorvetraDualMainEntry {

	/** The module implementation, loaded behind TorvetraIDualModule. */
	private static final String MODULE_CLASS = "com.torvetra.xphonesettings.mobilesafe.telephonyfactory.DualModuleImpl";

	private static TorvetraIDualModule dualModule;

	private static final HostAppUtils hostAppUtils = new HostAppUtils();

	/** The one module; created on first use, without initialising it. */
	public static synchronized TorvetraIDualModule getDualModule() {
		if (dualModule == null) {
			try {
				dualModule = (TorvetraIDualModule) Class.forName(MODULE_CLASS).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("dual-SIM module not loadable", e);
			}
		}
		return dualModule;
	}

	/** Loads the module with the app context, reusing the scheme cached for this app version. */
	public static TorvetraIDualModule init(Context context) {
		TorvetraIDualModule module = getDualModule();
		module.initForCache(context.getApplicationContext());
		return module;
	}

	public static TorvetraDualEnv getDualEnv() {
		return getDualModule().getDualEnv();
	}

	public static TorvetraDualTelephony getDualTelephony() {
		return getDualModule().getDualTelephony();
	}

	public static Context getAppContext() {
		return getDualModule().getAppContext();
	}

	/** The dual scheme id the module runs ("00" is the default, non-dual scheme). */
	public static String getDualSchemeId() {
		return getDualModule().getDualSchemeId();
	}

	public static HostAppUtils getHostAppUtils() {
		return hostAppUtils;
	}

	/**
	 * The host side the module stores its keys in: strings persist in the app's SharedPreferences,
	 * the version is the app's versionName.
	 */
	public static class HostAppUtils {

		private static final String PREFS_NAME = "torvetra_dual_module";

		/** The app context of the last store access, asked before the module has its own. */
		private Context context;

		public String getAppVersion() {
			try {
				Context context = this.context != null ? this.context : getAppContext();
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				return info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
			} catch (Exception e) {
				return "";
			}
		}

		/** The stored value, or null when unset. */
		public String getString(Context context, String key) {
			return prefs(context).getString(key, null);
		}

		public void setString(Context context, String key, String value) {
			prefs(context).edit().putString(key, value).commit();
		}

		private SharedPreferences prefs(Context context) {
			this.context = context.getApplicationContext();
			return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}
}
