/*
 * Implements the dual-SIM API on top of system content providers, ConnectivityManager and
 * reflective calls to vendor methods. The two-card list is held in a static field shared by every
 * instance. initPhoneCards rebuilds it whenever it does not hold exactly two cards, and most card
 * lookups call it first. Card indexes are 0-based in code but stored 1-based in the call column,
 * network_type and the phoneIdKey extra, so readers subtract 1 and writers add 1. Message-to-card
 * lookups share a static cache that is synchronized on itself and filled by
 * getCardIndexByMessageId and setExpandValues.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import app.telephony.DeviceModelUtils;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import app.telephony.ReflectUtils2;

/**
 * 双卡处理框架API类
 */

public class DualSimTelephony extends TorvetraDualTelephony {

	/** 短信表的列名：itemInfoid */
	public static final String sysSMSColumnName = "itemInfoid";
	/** 通话表的列名：moduletype */
	public static final String sysCallColumnName = "moduletype";
	/** 手机卡类型：GSM */
	public static final int PHONE_TYPE_GSM = 1;
	/** 手机卡类型：CDMA */
	public static final int PHONE_TYPE_CDMA = 2;

	/** 数据连接状态：未连接 */
	public static final int DATA_DISCONNECTED = 0;
	/** 数据连接状态：连接中 */
	public static final int DATA_CONNECTING = 1;
	/** 数据连接状态：已连接 */
	public static final int DATA_CONNECTED = 2;

	/**
	 * 空闲状态
	 */
	public static final int CALL_STATE_IDLE = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * 响铃状态
	 */
	public static final int CALL_STATE_RINGING = TelephonyManager.CALL_STATE_RINGING;
	/**
	 * 接通，也有可能是正在呼出
	 */
	public static final int CALL_STATE_OFFHOOK = TelephonyManager.CALL_STATE_OFFHOOK;
	/**
	 * Static, so each new instance overwrites it with the manager from its own context.
	 */
	private static TelephonyManager telephonyManager;
	/**
	 * 手机卡列表
	 */
	protected static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();
	/**
	 * 当前有网络的卡
	 */
	public static int nowNetWorkCard = -1;
	/**
	 * Maps a message id to its 0-based card index; both readers and writers lock on this map.
	 */
	private static HashMap<Integer, Integer> cardIndexCache = new HashMap<Integer, Integer>();
	/**
	 * Created on the first listen call with non-zero events and kept afterwards; it receives the
	 * shared phoneCards list.
	 */
	private DualPhoneStateReceiver phoneStateManager = null;
	/**
	 * Tracks whether phoneStateManager is registered, so it is registered once and unregistered
	 * only when it was registered.
	 */
	private boolean receiverRegistered = false;

	final Context appContext;

	public DualSimTelephony(Context context) {
		// Keeps the application context rather than the caller's, because it is reused later for
		// provider queries and receiver registration.
		this.appContext = context.getApplicationContext();
		telephonyManager = (TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		initPhoneCards();
	}

	/**
	 * 获取短信或彩信的所属卡
	 */
	private int getCardIndexByMessageId(int messageId) {
		// Holds the lock over both lookup and fill, so a concurrent setExpandValues cannot change
		// the HashMap mid-operation.
		synchronized (cardIndexCache) {
			if (cardIndexCache.containsKey(messageId) && (cardIndexCache.get(messageId) != null)) {
				return cardIndexCache.get(messageId);
			}
			int retValue = 0;
			Cursor cursor = null;
			try {
				ContentResolver resolver = appContext.getContentResolver();
				Uri uri = Uri.parse("content://mms-sms/itemInfo");
				String[] projection = new String[] { "network_type" };
				String selection = "_id=" + messageId;
				cursor = resolver.query(uri, projection, selection, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// network_type is stored 1-based, so 1 becomes card 0 and 2 becomes card
						// 1. A missing row or a failed query leaves 0, and that 0 is not cached.
						retValue = cursor.getInt(0) - 1;
						cardIndexCache.put(messageId, retValue);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return retValue;
		}

	}

	/**
	 * 初始化计算手机卡信息
	 */
	protected void initPhoneCards() {
		// The shared list is rebuilt unless it holds exactly two cards; for example, an empty list
		// gets DualSimPhone 0 and 1.
		if (phoneCards == null) {
			phoneCards = new ArrayList<TorvetraDualPhone>();
		}
		if (phoneCards.size() != 2) {
			phoneCards.clear();
			TorvetraDualPhone card1 = new DualSimPhone(0, this.appContext);

			TorvetraDualPhone card2 = new DualSimPhone(1, this.appContext);
			phoneCards.add(card1);
			phoneCards.add(card2);
		}

	}

	@Override
	public String[] addSimIdColumnToProjection(SysIdType sysIdType, String[] projection) {
		// A null projection stays null, so the caller's query still selects its default columns.
		if (projection == null) {
			return null;
		}
		// Copies the projection and appends one column: CALL turns {"_id","date"} into
		// {"_id","date","moduletype"}.
		String[] tmprs = new String[projection.length + 1];
		for (int i = 0; i < projection.length; i++) {
			tmprs[i] = projection[i];
		}
		switch (sysIdType) {
		case CALL:
			tmprs[tmprs.length - 1] = sysCallColumnName;
			break;
		case SMS:
		case MMS:
			tmprs[tmprs.length - 1] = sysSMSColumnName;
			break;
		}

		return tmprs;
	}

	@Override
	public int beginMMSConnectivity(Context context, int simId) {
		int result = 0;
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Card 0 uses the public API. Other cards reflect on a vendor method, and a failed lookup
		// or call leaves the result at 0.
		if (simId == 0) {// 主卡无需处理
			result = manager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		} else {
			try {
				Class classObj = manager.getClass();
				Method beginMMS = classObj.getMethod("startUsingDualNetworkFeature", int.class, String.class);
				result = (Integer) beginMMS.invoke(manager, 0, "enableMMS");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void endMMSConnectivity(Context context, int simId) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (simId == 0) {// 主卡无需处理
			manager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		} else {
			try {
				Class classObj = manager.getClass();
				Method beginMMS = classObj.getMethod("stopUsingDualNetworkFeature", int.class, String.class);
				beginMMS.invoke(manager, 0, "enableMMS");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		if (this.phoneStateManager != null) {
			// Returns a shallow copy, so callers cannot change the receiver's list. Returns null
			// until listen has been called with non-zero events.
			return (ArrayList<TorvetraDualPhoneStateListener>) this.phoneStateManager.getListeners().clone();
		}
		return null;
	}

	@Override
	public int getConnectActionCardId(Intent action) {
		// The intent is not read; the answer comes from the current data card.
		return getCurrentNetCard(appContext);
	}

	/**
	 * 得到当前正在上网的卡
	 */
	public int getCurrentDataActivity(Context context) {
		int retValue = 0;
		try {
			NetworkInfo activeNetInfo = ((ConnectivityManager) (context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				// getPhoneID is invoked reflectively with 0 as its fallback. It is 1-based, so a
				// value of 2 becomes card 1 before checkSimId. If no network is connected or any
				// step throws, the result is 0.
				int phoneId = (Integer) ReflectUtils2.invokeDeclaredMethod(activeNetInfo, "getPhoneID", Integer.valueOf(0), null);
				retValue = checkSimId(phoneId - 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retValue;
	}

	@Override
	public int getCurrentMobileState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports 1 when mobile data is enabled and 0 otherwise.
		return manager.getMobileDataEnabled() ? 1 : 0;
	}
	/**
	 * 获取上网的卡
	 */
	@Override
	public int getCurrentNetCard(Context context) {
		int result = 0;
		// getPhoneCardsList rebuilds the list if needed, so indexes 0 and 1 exist.
		Boolean card1isAvailable = getPhoneCardsList().get(0).isAvailable();
		Boolean card2isAvailable = getPhoneCardsList().get(1).isAvailable();
		// Both Booleans are unboxed and combined with a non-short-circuit AND.
		if (card1isAvailable & card2isAvailable) {// 如果两张卡都可用
			// On one listed model the card comes from the active network's phone ID; on all other
			// models it comes from per-card data state.
			if (DeviceModelUtils.isModelIn("Coolpad 8675-A")) {
				try {
					result = getCurrentDataActivity(context);
				} catch (Exception ex) {
				}
			} else {
				result = getCurrentNetCardWithUnknow(context);
			}
		} else {// 至少一张卡不可用
			try {
				// If card 1 is available it is chosen, otherwise 0, including when neither card is
				// available.
				result = card2isAvailable ? 1 : 0;
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * 按数据连接状态和卡的可用性判断上网卡，都不可用时返回-1
	 */
	public int getCurrentNetCardWithUnknow(Context context) {
		initPhoneCards();
		if (phoneCards.get(0).getDataState() == TelephonyManager.DATA_CONNECTED) {
			return 0;
		} else if (phoneCards.get(1).getDataState() == TelephonyManager.DATA_CONNECTED) {
			return 1;
		} else {
			if (phoneCards.get(0).isAvailable()) {
				return 0;
			} else if (phoneCards.get(1).isAvailable()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	@Override
	public ITelephony getDefaultTelephonyService() {
		IBinder binder = ServiceManager.checkService("phone");
		return ITelephony.Stub.asInterface(binder);
	}

	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		initPhoneCards();
		// A shallow copy: callers cannot resize the shared list, but they share its card objects.
		return (ArrayList<TorvetraDualPhone>) phoneCards.clone();
	}

	@Override
	public int getSimId(SysIdType sysIdType, Cursor cursor) {
		int result = 0;
		switch (sysIdType) {
		case CALL:
			// The call column is 1-based (moduletype 2 gives card 1). For SMS and MMS the column
			// holds a message id, which is resolved through the provider.
			result = cursor.getInt(cursor.getColumnIndex(sysCallColumnName)) - 1;
			break;
		case SMS:
		case MMS:
			result = getCardIndexByMessageId(cursor.getInt(cursor.getColumnIndex(sysSMSColumnName)));
			break;
		}
		return checkSimId(result);
	}

	@Override
	public int getSimId(SysIdType sysIdType,Cursor cursor, int columnIndex) {
		int result = 0;
		switch (sysIdType) {
			case CALL:
				result = cursor.getInt(columnIndex) - 1;
				break;
			case SMS:
			case MMS:
				result = getCardIndexByMessageId(cursor.getInt(columnIndex));
				break;
		}
		return checkSimId(result);
	}

	@Override
	public int getSimIdFromIntent(SysIdType sysIdType, Intent intent) {
		int result = 0;
		switch (sysIdType) {
		case CALL:
		case MMS:
			// For a WAP push broadcast the result is -1 and skips checkSimId. Otherwise a missing
			// phoneIdKey defaults to 0, which becomes -1 before checkSimId.
			if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction())) {
				result = -1;
			} else {
				result = checkSimId(intent.getIntExtra("phoneIdKey", 0) - 1);
			}
			break;
		case SMS:
			result = checkSimId(intent.getIntExtra("phoneIdKey", 0) - 1);
			break;
		}
		return result;
	}

	@Override
	public Object getSmsFragmentText(String message) {
		// Splits the message into SMS-sized parts with the gsm SmsManager and returns a copy of
		// the list.
		android.telephony.gsm.SmsManager smsManager = android.telephony.gsm.SmsManager.getDefault();
		ArrayList<String> outList = smsManager.divideMessage(message);
		return outList.clone();
	}

	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int events) {

		// events == 0 means unsubscribe. Once the last listener is gone, the broadcast receiver is
		// unregistered.
		if (events == 0) {
			if (this.phoneStateManager != null) {
				this.phoneStateManager.updateListener(listener, events);
				if (this.phoneStateManager.getListeners().size() == 0) {
					if (receiverRegistered) {
						try {
							this.appContext.unregisterReceiver(this.phoneStateManager);
							receiverRegistered = false;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			return;
		} else {
			if (this.phoneStateManager == null) {// 还没初始化过
				this.phoneStateManager = new DualPhoneStateReceiver(phoneCards);
			}
			// 如果通话状态收听
			if ((events & 0x20) != 0) {// 注册广播
				if (!receiverRegistered) {
					IntentFilter intentFilter = new IntentFilter("android.intent.action.DUAL_PHONE_STATE");
					// The highest priority lets this receiver see ordered broadcasts before
					// lower-priority receivers.
					intentFilter.setPriority(Integer.MAX_VALUE);
					this.appContext.registerReceiver(this.phoneStateManager, intentFilter);
					receiverRegistered = true;
				}
			}
			this.phoneStateManager.updateListener(listener, events);

		}
	}

	@Override
	public void setExpandValues(SysIdType sysIdType, Uri uri, ContentValues values, String optionalSql) {
		initPhoneCards();
		Cursor cursor = null;
		switch (sysIdType) {
		case MMS:
			try {
				int simId = (Integer) values.get("network_type") - 1;
				checkSimId(simId);
				cursor = appContext.getContentResolver().query(uri, new String[] { DualSimTelephony.sysSMSColumnName }, null, null, null);
				// If there is no cursor or no row, nothing is updated; the break inside try still
				// runs finally, so the cursor is closed.
				if (cursor == null || (cursor != null && !cursor.moveToFirst())) {
					break;
				}
				int id = cursor.getInt(0);
				ContentValues cv = new ContentValues();
				cv.put("network_type", simId + 1);
				cv.put("oper_id", phoneCards.get(simId).getCardOperator());
				appContext.getContentResolver().update(Uri.parse("content://mms-sms/itemInfo"), cv, "_id=" + id, null);
				synchronized (cardIndexCache) {
					cardIndexCache.put(id, simId);
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		}
	}

	@Override
	public boolean setMobileDataState(Context context, boolean mobileDataEnabled, boolean useSetting) {
		boolean isSuccess = false;
		// The listed models can only open the data settings screen, and they always report
		// failure.
		if (DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")) {// 这些机型只能跳转到设置界面
			if (useSetting) {
				context.startActivity(TorvetraDualMainEntry.getDualEnv().getDataConnectionIntent());
			}
			return false;
		}

		try {
			ConnectivityManager manager = (ConnectivityManager) (context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
			// Toggles data through reflection. Any exception makes the method return false and, if
			// useSetting is set, opens the settings screen.
			ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(manager, mobileDataEnabled);
			isSuccess = true;// 没有报错直接返回true
		} catch (Exception ex) {
			ex.printStackTrace();
			if (useSetting) {
				context.startActivity(TorvetraDualMainEntry.getDualEnv().getDataConnectionIntent());
			}
		}
		return isSuccess;
	}

	@Override
	public void setSimId(SysIdType sysIdType, ContentValues values, int simId) {
		// Out-of-range ids fall back to card 0 (5 → 0, -1 → 0) before being stored 1-based.
		if (simId < 0 || simId > 1) {
			simId = 0;
		}
		initPhoneCards();
		switch (sysIdType) {
		case CALL:
			values.put(sysCallColumnName, simId + 1);
			break;
		case SMS:
		case MMS:
			values.put("oper_id", phoneCards.get(simId).getCardOperator());
			values.put("network_type", simId + 1);
			break;
		}
	}
}
