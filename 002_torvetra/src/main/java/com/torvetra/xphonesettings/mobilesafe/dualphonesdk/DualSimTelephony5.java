/*
 * Maps between the two SIM slots (0 and 1) and the SIM values that the call log, SMS and MMS
 * providers store, and routes phone-state listeners and mobile-data requests to those slots. The
 * static phoneCards list holds one phone object per slot. The constructor rebuilds that list, and
 * later calls refill it if it holds fewer than two. The SIM ids of the two slots are read lazily
 * by reflection into sim1Id and sim2Id. SimColumnHelper decides the column names and how slots
 * translate to stored values, and some translations call back into getSystemId. Slots resolved
 * from itemInfo rows are cached in a map that both getSimId and setExpandValues use.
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
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.telephony.DeviceModelUtils;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.telephony.ReflectUtils2;

/**
 * 双卡通用操作类
 *
 */
public class DualSimTelephony5 extends TorvetraDualTelephony {

	public static final int CARD_UNKNOWN = -1;
	public static final int CARD_MTK4_ERROR = -6;
	public static final int CARD_ID1 = 0;// 卡1表示
	public static final int CARD_ID2 = 1;// 卡2表示

	private static TelephonyManager telephonyManager = null;

	/**
	 * Shared by every instance; each constructor clears it and initPhoneCards puts back exactly
	 * two entries, so indexes 0 and 1 can be read afterwards.
	 */
	private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();

	final Context context;

	// itemInfo 记录id和卡槽id的对应关系，缓存查询结果
	private static HashMap<Integer, Integer> networkTypeCache = new HashMap<Integer, Integer>();

	/**
	 * Returned by getCurrentNetCard when both or neither card is ready; no code in this class
	 * assigns it.
	 */
	public static int nowNetWorkCard = CARD_UNKNOWN;// 表示当前使用的网络

	private PhoneStateReceiver phoneStateReceiver;

	private SimColumnHelper columnHelper = null;

	/**
	 * One entry per registered listener; when it becomes empty, the phone-state receiver is
	 * unregistered.
	 */
	private final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerEntries = new HashMap<TorvetraDualPhoneStateListener, ListenerEntry>();

	/**
	 * Keeps registerReceiver and unregisterReceiver from running twice in a row.
	 */
	private boolean receiverRegistered = false;

	/**
	 * -1 means not loaded yet; loadSimIds runs its lookup while either one is still -1.
	 */
	private int sim1Id = -1;
	private int sim2Id = -1;

	/**
	 * The application context is kept so the stored context outlives the caller. getInstance
	 * returns any existing helper, so the helper stays bound to the first instance created.
	 */
	public DualSimTelephony5(Context context) {
		this.context = context.getApplicationContext();
		phoneCards.clear();
		columnHelper = SimColumnHelper.getInstance(
				DualSimTelephony5.this.context, this);
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		initPhoneCards();

	}

	/**
	 * Rebuilding when fewer than two entries exist makes phoneCards.get(0) and get(1) valid for
	 * all later callers.
	 */
	private void initPhoneCards() {
		if(phoneCards == null){
			phoneCards = new ArrayList<TorvetraDualPhone>();
		}
		// 注册双卡信息
		if (phoneCards.size() < 2) {
			phoneCards.clear();
			phoneCards.add(new GeminiPhone(CARD_ID1, this));
			phoneCards.add(new GeminiPhone(CARD_ID2, this));
		}
	}

	/**
	 * Resolves the slot to a SIM info record and sends its mSimId as the "simid" extra. If no
	 * record is returned, realId stays 0.
	 */
	private void broadcastDataSim(int simId) {
		long realId = 0;

		Object siminfo = ReflectUtils2.invokeStaticMethod("android.provider.Telephony$SIMInfo", "getSIMInfoBySlot", null, new Class[] { Context.class, int.class }, context, simId);
		if (siminfo != null) {
			realId = ((Long) ReflectUtils2.getFieldValue(siminfo, "mSimId", -1L));
		}

		Intent it = new Intent("android.intent.action.DATA_DEFAULT_SIM");
		it.putExtra("simid", realId);

		context.sendBroadcast(it);
	}

	/**
	 * Serves the cached slot when one exists; otherwise it reads network_type from the itemInfo
	 * row, so network_type 2 gives slot 1. If no row is found or the query fails, slot 0 is
	 * cached, so that id is never queried again.
	 */
	private synchronized int lookupSlotForItem(int itemInfoid) {
		int slot = 0;
		Integer cached;
		synchronized (networkTypeCache) {
			cached = networkTypeCache.get(itemInfoid);
		}
		if (cached != null) {
			slot = cached;
		} else {
			Cursor c = null;
			try {
				ContentResolver resolver = context.getContentResolver();
				Uri uri = Uri.parse("content://mms-sms/itemInfo");
				String where = "_id=" + itemInfoid;
				c = resolver.query(uri, new String[]{"network_type"}, where, null, null);
				if (c != null && c.moveToFirst()) {
					int networkType = c.getInt(0);
					slot = networkType - 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			// 缓存查询结果
			synchronized (networkTypeCache) {
				networkTypeCache.put(itemInfoid, slot);
			}
		}
		return slot;
	}

	/**
	 * Once both ids are set this returns at once. An exception is swallowed, leaving whichever ids
	 * were already assigned.
	 */
	private void loadSimIds() {
		if (sim1Id != -1 && sim2Id != -1) {
			return;
		}
		try {
			Object simInfo = ReflectUtils2.invokeStaticMethod("android.provider.Telephony$SIMInfo", "getSIMInfoBySlot", null, new Class[] { Context.class, int.class }, context, 0);
			if (simInfo != null) {
				// The reflected field is a Long and is narrowed to int; -1L is passed as the
				// fallback if the field can't be read.
				sim1Id = (int) (long) ((Long) ReflectUtils2.getFieldValue(simInfo, "mSimId", -1L));
			} else {
				sim1Id = CARD_ID1;
			}
			simInfo = ReflectUtils2.invokeStaticMethod("android.provider.Telephony$SIMInfo", "getSIMInfoBySlot", null, new Class[] { Context.class, int.class }, context, 1);
			if (simInfo != null) {
				sim2Id = (int) (long) ((Long) ReflectUtils2.getFieldValue(simInfo, "mSimId", -1L));
			} else {
				sim2Id = CARD_ID1;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 在查询字段中添加SIM卡的信息
	 * 
	 * @param type
	 *            ::::SIM卡信息的字段类型
	 * @param oldCols
	 *            ::::原来的查询字段集合
	 * @return 添加一个SIM卡字段的结果字段集合
	 */
	@Override
	public String[] addSimIdColumnToProjection(final TorvetraDualTelephony.SysIdType type,
			String[] oldCols) {
		// Returns a copy with one extra column at the end. Null input gives null, and for a type
		// other than CALL, SMS or MMS the last element stays null.
		String[] result = null;
		if (oldCols == null) {
			result = null;
		} else {
			result = new String[oldCols.length + 1];
			for (int i = 0; i < oldCols.length; i++) {
				result[i] = oldCols[i];
			}
			switch (type) {
			case CALL:
				result[result.length - 1] = columnHelper.getCardColumn();
				break;
			case SMS:
			case MMS:
				result[result.length - 1] = columnHelper.getSimIdColumn();
				break;
			default:
				break;
			}
		}
		return result;
	}

	@Override
	public int beginMMSConnectivity(Context context, int cardId) {
			// Calls the slot-aware network-feature method on ConnectivityManager by reflection,
			// passing -1 as the fallback result.
			ConnectivityManager manager = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			return ((Integer) ReflectUtils2.invokeDeclaredMethod(manager, "startUsingNetworkFeatureGemini", -1, new Class[] { int.class, String.class, int.class }, ConnectivityManager.TYPE_MOBILE, "enableMMS", cardId));

	}

	@Override
	public void endMMSConnectivity(Context context, int cardId) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		ReflectUtils2.invokeDeclaredMethod(manager, "stopUsingNetworkFeatureGemini", -1, new Class[] { int.class, String.class, int.class }, ConnectivityManager.TYPE_MOBILE, "enableMMS", cardId);
	}

	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> listeners;
		// Prefers a copy of the receiver's own list so callers can't change it; before any
		// receiver exists it falls back to the keys of listenerEntries.
		if (phoneStateReceiver != null) {
			listeners = (ArrayList<TorvetraDualPhoneStateListener>) phoneStateReceiver
					.getListeners().clone();
		} else {
			listeners = new ArrayList<TorvetraDualPhoneStateListener>();
			for (Map.Entry<TorvetraDualPhoneStateListener, DualSimTelephony5.ListenerEntry> entry : listenerEntries
					.entrySet()) {
				listeners.add(entry.getKey());
			}
		}
		return listeners;
	}

	/**
	 * 获取连接广播中的SIM卡号
	 */
	@Override
	public int getConnectActionCardId(Intent intent) {
		int ret = CARD_UNKNOWN;
		ret = intent.getIntExtra("simId", CARD_ID1);
		return ret;
	}

	@Override
	public int getCurrentMobileState(Context context) {
		// A missing setting leaves 0, and any nonzero value is reduced to 1.
		int pres = 0;
		try {
			pres = Settings.System.getInt(context.getContentResolver(),
					"gprs_connection_sim_setting");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return pres == 0 ? 0 : 1;
	}

	@Override
	public int getCurrentNetCard(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getActiveNetworkInfo();
		if (info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI) {
			// 已连接WIFI时按数据连接所选的卡槽判断
			int slotId = getMtkSlotId();
			if (slotId > -1) {
				if (slotId != CARD_ID2) {
					return CARD_ID1;
				}
			} else {
				boolean ready0 = phoneCards.get(0).getCardState() == TelephonyManager.SIM_STATE_READY;
				boolean ready1 = phoneCards.get(1).getCardState() == TelephonyManager.SIM_STATE_READY;
				if (ready0 && !ready1) {
					return CARD_ID1;
				}
				if (ready0 || !ready1) {// 两张卡都就绪或都未就绪时, 使用之前的网络
					return nowNetWorkCard;
				}
			}
		} else if (2 != phoneCards.get(1).getDataState()) {
			if (2 == phoneCards.get(0).getDataState()) {
				return CARD_ID1;
			}
			boolean ready0 = phoneCards.get(0).getCardState() == TelephonyManager.SIM_STATE_READY;
			boolean ready1 = phoneCards.get(1).getCardState() == TelephonyManager.SIM_STATE_READY;
			if (ready0 && !ready1) {
				return CARD_ID1;
			}
			if (ready0 || !ready1) {// 两张卡都就绪或都未就绪时, 使用之前的网络
				return nowNetWorkCard;
			}
		}
		return CARD_ID2;
	}

	@Override
	public ITelephony getDefaultTelephonyService() {
		// asInterface returns null when checkService finds no registered service.
		ITelephony phone = ITelephony.Stub.asInterface(ServiceManager
				.checkService(Context.TELEPHONY_SERVICE));
		return phone;
	}

	/**
	 * A setting value of 0 or below, including an absent setting, gives -1. Otherwise the slot is
	 * read from the siminfo row with that id, and a missing row or an error gives -1.
	 */
	public int getMtkSlotId() {
		Cursor c = null;
		long dualSimID = Settings.System.getLong(context.getContentResolver(),
				"gprs_connection_sim_setting", 0L);
		if (dualSimID <= 0L) {
			return -1;
		}
		int rs = -1;
		try {
			c = context
					.getContentResolver()
					.query(Uri.parse("content://telephony/siminfo/" + dualSimID),
							new String[] { "slot" }, "", null, null);
			if (c != null && c.moveToFirst()) {
				int columnIndex = c.getColumnIndexOrThrow("slot");
				rs = c.getInt(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return rs;
	}

	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		// The copy is shallow: the caller can reorder its own list, but it shares the phone
		// objects.
		initPhoneCards();
		return (ArrayList<TorvetraDualPhone>) phoneCards.clone();
	}

	@Override
	public int getSimId(final TorvetraDualTelephony.SysIdType type, Cursor cursor) {
		loadSimIds();
		int columnIndex = 0;
		switch (type) {
		case CALL:
			columnIndex = cursor.getInt(cursor.getColumnIndex(columnHelper
					.getCardColumn()));
			if (DeviceModelUtils.isModelIn("m1 note")) {
				return columnIndex == 1 ? 1 : 0;
			} else {
				return columnHelper.fromSystemId(columnIndex);
			}
		case MMS:
		case SMS:
			columnIndex = cursor.getInt(cursor.getColumnIndex(columnHelper
					.getSimIdColumn()));
			if (columnHelper.isItemInfoSupported()) {
				return lookupSlotForItem(columnIndex);
			}
			if (SimColumnHelper.isSubIdSupported()) {
				return columnIndex != 1 ? 0 : 1;
			}
			if (DeviceModelUtils.isModelIn("m1 note")) {
				return columnIndex == 1 ? 1 : 0;
			}
			break;
		}
		// A value equal to slot 1's system id gives 1; any other value, including an unknown one,
		// gives 0.
		return (columnIndex == sim2Id) ? 1 : 0;
	}

	@Override
	public int getSimId(final TorvetraDualTelephony.SysIdType type, Cursor cursor,
			int columnIndex) {
		loadSimIds();
		switch (type) {
		case CALL:
			columnIndex = cursor.getInt(columnIndex);
			if (DeviceModelUtils.isModelIn("m1 note")) {
				return columnIndex == 1 ? 1 : 0;
			} else {
				return columnHelper.fromSystemId(columnIndex);
			}
		case MMS:
		case SMS:
			columnIndex = cursor.getInt(columnIndex);
			if (columnHelper.isItemInfoSupported()) {
				return lookupSlotForItem(columnIndex);
			}
			if (SimColumnHelper.isSubIdSupported()) {
				return columnIndex != 1 ? 0 : 1;
			}
			if (DeviceModelUtils.isModelIn("m1 note")) {
				return columnIndex == 1 ? 1 : 0;
			}
			break;
		default:
			columnIndex = 0;
			break;
		}
		return (columnIndex == sim2Id) ? 1 : 0;
	}

	@Override
	public int getSimIdFromIntent(final TorvetraDualTelephony.SysIdType type, Intent intent) {
		switch (type) {
		case CALL:
			int simId;
			if (DeviceModelUtils.isModelIn("R7t", "OPPO R7")) {
				simId = intent.getIntExtra("simId", CARD_ID1);
			} else {
				simId = intent.getIntExtra("com.android.phone.extra.slot",
						CARD_ID1);
			}
			simId = checkSimId(simId);
			return simId;
		case SMS:
		case MMS:
			simId = intent.getIntExtra("simId", CARD_ID1);
			simId = checkSimId(simId);
			return simId;
		}
		return CARD_ID1;
	}

	@Override
	public Object getSmsFragmentText(String smsBody) {
		return SmsManager.getDefault().divideMessage(smsBody)
				.clone();
	}

	/**
	 * Any cardId other than 1 maps to slot 0's id; SimColumnHelper's base translation relies on
	 * this.
	 */
	public int getSystemId(int cardId) {
		loadSimIds();
		return cardId == 1 ? sim2Id : sim1Id;
	}

	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int eventFlags) {
		initPhoneCards();
		ListenerEntry info;
		info = (ListenerEntry) this.listenerEntries
				.get(listener);
		if ((info == null) && (eventFlags != 0)) {
			info = new ListenerEntry(listener, eventFlags);
			this.listenerEntries.put(listener, info);
		} else {
			if (eventFlags == 0) {
				listenerEntries.remove(listener);
				if (!DeviceModelUtils.isModelIn("Lenovo S898t+")) {
					if ((this.phoneStateReceiver != null)
							&& (this.listenerEntries.size() == 0)
							&& (this.receiverRegistered)) {
						try {
							this.context.unregisterReceiver(this.phoneStateReceiver);
							this.receiverRegistered = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reached only with flags 0 for a listener that has no entry; the receiver still gets
			// the 0 so it can drop that listener.
			if (info == null) {
				if (!DeviceModelUtils.isModelIn("Lenovo S898t+")
						&& this.phoneStateReceiver != null) {
					this.phoneStateReceiver
							.updateListener(listener, eventFlags);
				}
				return;
			}
			if (eventFlags == info.events) {
				return;
			}
			info.events = eventFlags;
		}

		if (!DeviceModelUtils.isModelIn("Lenovo S898t+")) {
			if (this.phoneStateReceiver == null) {
				this.phoneStateReceiver = new PhoneStateReceiver(
						phoneCards);
			}
			// Only flags that include bit 0x20 register the receiver for PHONE_STATE, at the
			// highest priority, and only once.
			if (((eventFlags & 0x20) != 0) && (!this.receiverRegistered)) {
				String stateticon = "android.intent.action.PHONE_STATE";

				IntentFilter intentFilter = new IntentFilter(stateticon);
				intentFilter.setPriority(Integer.MAX_VALUE);
				this.context.registerReceiver(this.phoneStateReceiver,
						intentFilter);
				this.receiverRegistered = true;
			}
			this.phoneStateReceiver.updateListener(listener, eventFlags);
		} else {
			// info can't be null here, because the no-entry case returned earlier.
			TorvetraDualPhone simCard = (TorvetraDualPhone) phoneCards
					.get(0);
			simCard.listen(info.slot0Listener, eventFlags);
			simCard = (TorvetraDualPhone) phoneCards.get(1);
			simCard.listen(info.slot1Listener, eventFlags);
		}
	}

	@Override
	public void setExpandValues(final TorvetraDualTelephony.SysIdType type,
			final Uri uri, ContentValues values, final String where) {
		if (columnHelper.isItemInfoSupported()) {// 把卡槽与itemInfoID关联起来存到ItemInfo表
			switch (type) {
			case MMS:
				Cursor c = null;
				try {
					int cardType = (Integer) values.get("network_type");
					cardType--;// itemInfo表中的network_type为卡槽id + 1
					checkSimId(cardType);
					// 先获取itemInfoid的值
					c = context.getContentResolver().query(uri,
							new String[] { "itemInfoid" }, null, null, null);
					if (c != null && c.moveToFirst()) {
						int itemInfoId = c.getInt(0);
						// 更新其值为卡槽id
						ContentValues cv = new ContentValues();
						cv.put("network_type", cardType + 1);
						cv.put("oper_id", phoneCards.get(cardType)
								.getCardOperator());
						ContentResolver resolver = context.getContentResolver();
						Uri uri1 = Uri.parse("content://mms-sms/itemInfo");
						String where1 = "_id=" + itemInfoId;
						resolver.update(uri1, cv, where1, null);
						synchronized (networkTypeCache) {
							networkTypeCache.put(itemInfoId, cardType);
						}
					}

				} catch (Exception e) {
				} finally {
					if (c != null) {
						c.close();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean setMobileDataState(Context context, boolean isOpen,
			boolean isShowPopView) {
		boolean ret = true;
		initPhoneCards();
		int tmpCardId = -1;
		int count = 0;
		for (int i = 0; i < phoneCards.size(); i++) {
			if ((phoneCards.get(i)).isAvailable()) {
				tmpCardId = i;
				count++;
			}
		}
		if (count == 0) {
			ret = true;
		} else {
			try {
				int sim2Gprs = 0;
				sim2Gprs = Settings.System.getInt(context.getContentResolver(),
						"gprs_connection_sim_setting");
				if (!isOpen) {
					if (sim2Gprs != 0) {
						broadcastDataSim(-1);
					}
				} else {
					if (isOpen) {
						if (DeviceModelUtils.isModelIn("TCL P550U",
								"TCL i708U", "TCL M2U")) {
							broadcastDataSim(0);
						} else if (sim2Gprs == 0) {
							if (count == 1) {
								broadcastDataSim(tmpCardId);
							} else if (isShowPopView) {
								Intent it = new Intent(
										"com.bupt.mobilesafe.OPEN_GPRS");
								it.setFlags(it.getFlags()
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(it);
								ret = false;

							} else {
								broadcastDataSim(CARD_ID1);
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (isShowPopView) {
					Intent intent = TorvetraDualMainEntry.getDualEnv()
							.getDataConnectionIntent();
					context.startActivity(intent);
				}
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public void setSimId(final TorvetraDualTelephony.SysIdType type, ContentValues values,
						 int cardId) {
		if (cardId < 0 || cardId > 1) {
			cardId = CARD_ID1;
		}

		loadSimIds();
		final int systemId = (cardId == 1) ? sim2Id : sim1Id;
		switch (type) {
		case CALL:
			if (DeviceModelUtils.isModelIn("m1 note")) {
				values.put(columnHelper.getCardColumn(), cardId);
				values.put("imsi", phoneCards.get(cardId).getIMSI());
			} else {
				values.put(columnHelper.getCardColumn(),
						columnHelper.toSystemId(cardId));
			}
			break;
		case MMS:
		case SMS:
			if (columnHelper.isItemInfoSupported()) {
				values.put("oper_id", phoneCards.get(cardId).getCardOperator());
				values.put("network_type", cardId + 1);
			} else if (SimColumnHelper.isSubIdSupported()) {
				values.put(columnHelper.getSimIdColumn(), cardId);
			} else if (DeviceModelUtils.isModelIn("m1 note")) {
				values.put(columnHelper.getSimIdColumn(), cardId);
				values.put("imsi", phoneCards.get(cardId).getIMSI());
			} else {
				values.put(columnHelper.getSimIdColumn(), systemId);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Pairs a listener's current event mask with two per-slot wrappers, built once per entry;
	 * listen uses the wrappers only on the model that skips the receiver.
	 */
	class ListenerEntry {
		int events;
		DualPhoneStateListener slot0Listener;
		DualPhoneStateListener slot1Listener;

		public ListenerEntry(TorvetraDualPhoneStateListener curListener,
				int event) {
			this.slot0Listener = new DualPhoneStateListener(
					DualSimTelephony5.this, curListener, 0);
			this.slot1Listener = new DualPhoneStateListener(
					DualSimTelephony5.this, curListener, 1);
			this.events = event;
		}
	}

}
