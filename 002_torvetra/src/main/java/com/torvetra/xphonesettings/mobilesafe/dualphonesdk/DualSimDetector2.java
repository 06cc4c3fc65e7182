/*
 * Decides whether the device runs in single or dual SIM mode, and which package and carrier code
 * to use. Each probe it takes is recorded as a flag for a status string. loadConfig parses the
 * decrypted INI config, then detectSimMode tries in order the Gemini method probe, the mach_dev
 * probe, the ITelephonyEx probe and the two SDK phone-count probes. Only then does it match INI
 * sections by CPU hardware and model. The chosen section name supplies pe_pkg and the carrier
 * code, with DualSimFactory as fallback. Results live in static fields shared by all callers, and
 * getStatusKey reads the flags, prefix and suffix under the class lock.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;

import app.telephony.IniParser;
import app.telephony.ReflectUtils2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;

public class DualSimDetector2 {

	/**
	 * 检测过程中可能走到的步骤,用于记录日志\
	 * */
	public enum ProbeStep {
		/*
		 * 初始化
		 */
		init(0x01),
		/**
		 * 
		 * 清除崩溃
		 */
		clearCrashState(0x02),
		/**
		 * 
		 * 酷派QRD
		 */
		checkCoolpadQRD(0x03),
		/**
		 * MTK正常
		 */
		detectSchemeSCHEME_MT(0x04),
		/**
		 * 
		 * 高通
		 */
		detectSchemeSCHEME_QRD(0x05),
		/**
		 * 
		 * HTC
		 */
		detectSchemeSCHEME_HTC(0x06),
		/**
		 * 
		 * 三星
		 */
		detectSchemeSCHEME_GALAXY(0x07),
		/**
		 * 
		 * Integer转换失败
		 */
		IntegervalueOfFailed(0x08),
		/**
		 * 
		 * 解密assets错误
		 */
		decryptAssetsFailed(0x09),
		/**
		 * 
		 * 最外层捕捉的exception;
		 */
		ExceptionOne(0x0a),
		/**
		 * 
		 * MTK分支中双卡
		 */
		matchSectionMTKDouble(0x0b),
		/**
		 * 
		 * MTK分支中单卡;
		 */
		matchSectionMTKDefault(0x0c),
		/**
		 * 
		 * SP分支中双卡;
		 */
		matchSectionSPDouble(0x0d),
		/**
		 * 
		 * SP分支中单卡;
		 */
		matchSectionSPDefault(0x0e),
		/**
		 * 
		 * MatchCPU情况
		 */
		matchSectionCPUMatch(0x0f),
		/**
		 * 
		 * matchModel情况;
		 */
		matchSectionModelMatch(0x10),
		/**
		 * 
		 * SP 分支 无法确定，看 8810字段
		 */
		matchSectionSPTryAgain(0x11),
		/**
		 * 
		 * 由8810判断是单卡
		 */
		checkSp8810ForSingleCard(0x12),
		/**
		 * 
		 * MTK分支出现异常
		 */
		ExceptioncheckMTK(0x13),
		/**
		 * 
		 * SP NEW分支 出现异常
		 */
		ExceptioncheckSPNew(0x14),
		/**
		 * 
		 * 读取CPU INFO 文件 出现异常
		 */
		ExceptiongetHardWare(0x15),
		/**
		 * 
		 * MTK Gemini 方法是否存在
		 */
		MTKHasMethond(0x16),
		/**
		 * 
		 * SP NEW 能读取到 mach_dev
		 */
		SPNewReadSuccess(0x17),
		/**
		 * 当有新的分支判断时，请扩大 step 的 范围
		 */
		StepValueMax(25);

		private final int value;

		ProbeStep(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 检测结果包名,哪个包的PE\
	 */
	private static String resultPackage = null;
	/**
	 * 检测结果的运营商ID,用于记录日志\
	 */
	public static int resultCode = 100000;
	/**
	 * 检测过程标志位
	 */
	private static boolean[] stepFlags = null;
	/**
	 * 上报数据的状态值前置内容,CPU硬件与型号
	 */
	private static String statusPrefix = null;
	/**
	 * 上报数据的状态值后置内容,检测结果包名
	 */
	private static String statusSuffix = null;

	/**
	 * 取得日志上报信息编码\
	 * 
	 * @return String：以“;”分隔的状态码,依次为正常标识、前置内容、后置内容及各步骤标志位\
	 */
	public static String getStatusKey() {
		// The result has the form "1;prefix;suffix;flags", with absent parts skipped. The prefix
		// itself is "hardware;model", so it adds two fields. Example: after only init and
		// matchSectionMTKDouble, the flags are 26 chars with '1' at positions 1 and 11.
		synchronized (DualSimDetector2.class) {
			// 正常标识为”1”\
			String k = "1";
			if (statusPrefix != null) {
				k += (";" + statusPrefix);
			}
			if (statusSuffix != null) {
				k += (";" + statusSuffix);
			}
			StringBuffer bl = new StringBuffer();
			// stepFlags stays null until the first markStep, so no flag field appears before any
			// probe has run.
			if (stepFlags != null) {
				for (boolean item : stepFlags) {
					bl.append(item ? '1' : '0');
				}
				k += (";" + bl.toString());
			}
			return k;
		}
	}

	/**
	 * 通过各种手段和API检测确定单双卡模式\
	 * 
	 * @param context
	 * @param iniParser
	 * @return String: sections中所描述的字段,”default”表示单卡\
	 */
	private static String detectSimMode(Context context, IniParser iniParser) {
		// null means "not yet decided", "" means dual, "default" means single, and any other value
		// is a config section name.
		String shceme = null;
		// MTK\
		{
			// Each probe returns 0 for unknown, 1 for single and 2 for dual. Only 0 lets control
			// fall through to the next probe.
			int mtkStatus = detectMtkGemini(context);
			if (mtkStatus == 2) {// 双卡\
				markStep(ProbeStep.matchSectionMTKDouble);
				shceme = "";
			} else if (mtkStatus == 1) {// 单卡\
				markStep(ProbeStep.matchSectionMTKDefault);
				shceme = "default";
			}
		}
		if (shceme != null) {
			return shceme;
		}

		// 双卡的SP单独处理\
		{
			int flag = detectSpNew();
			if (flag == 2) {
				markStep(ProbeStep.matchSectionSPDouble);
				shceme = "";
			} else if (flag == 1) {
				markStep(ProbeStep.matchSectionSPDefault);
				shceme = "default";
			}
		}
		if (shceme != null) {
			return shceme;
		}

		{
			int flag = detectMtkNetworkType(context);
			if (flag == 2) { // 双卡\
				shceme = "";// MTK\
			} else if (flag == 1) {
				shceme = "default";
			}
		}
		if (shceme != null) {
			return shceme;
		}
		{
			int flag = detectAndroid5Dual(context);
			if (flag == 2) { // 双卡\
				// The SDK probes return named schemes rather than "", so loadConfig looks up their
				// own sections.
				shceme = "android5";
			} else if (flag == 1) {
				shceme = "default";// default
			}
		}
		if (shceme != null) {
			return shceme;
		}
		{
			int flag = detectAndroid51Dual(context);
			if (flag == 2) { // 双卡\
				shceme = "android51";
			} else if (flag == 1) {
				shceme = "default";// default
			}
		}
		if (shceme != null) {
			return shceme;
		}
		// matchCPU/matchModel\
		{
			String mbModel = Build.MODEL;
			String mbHW = readCpuHardware();
			// The prefix is set only when every earlier probe returned 0.
			setStatusPrefix(mbHW + ";" + mbModel);
			Iterator<String> mbPriority = iniParser.sectionNames();
			if (mbPriority != null) {
				// The lowest priority number wins across all sections. A missing or unparsable
				// priority becomes Integer.MAX_VALUE, which never beats the starting p, so such a
				// section is never chosen, and ties keep the earlier section. Example: A with
				// priority 5 matches the CPU, then B with priority 3 matches the model, so B wins;
				// a later C with priority 3 does not replace it.
				int p = Integer.MAX_VALUE;
				shceme = "default";
				while (mbPriority.hasNext()) {
					String section = mbPriority.next();
					// 匹配CPU型号\
					String matchCPU = iniParser.getSectionProperty(section, "match_cpu");
					if (!TextUtils.isEmpty(matchCPU) && !TextUtils.isEmpty(mbHW)) {
						String cpuList[] = matchCPU.split(",");
						for (String cpu : cpuList) {
							if (mbHW.equalsIgnoreCase(cpu)) {
								// 检查优先级\
								int pr = Integer.MAX_VALUE;
								try {
									String priorityStr = iniParser.getSectionProperty(section, "priority");
									pr = Integer.valueOf(priorityStr);
								} catch (Exception e) {
								}
								if (p > pr) {
									p = pr;
									shceme = section;
									markStep(ProbeStep.matchSectionCPUMatch);
								}
								// Only the first matching CPU entry in a section is weighed.
								break;
							}
						}
					} // 匹配型号\
					String matchModel = iniParser.getSectionProperty(section, "match_model");
					if (!TextUtils.isEmpty(matchModel) && !TextUtils.isEmpty(mbModel)) {
						String modelList[] = matchModel.split(",");
						for (String model : modelList) {
							// The model match ignores case, while the expand rule below compares
							// the model exactly.
							if (mbModel.equalsIgnoreCase(model)) {
								// 检查优先级\
								int pr = Integer.MAX_VALUE;
								try {
									String priorityStr = iniParser.getSectionProperty(section, "priority");
									pr = Integer.valueOf(priorityStr);
								} catch (Exception e) {
								}
								if (p > pr) {
									p = pr;
									shceme = section;
									markStep(ProbeStep.matchSectionModelMatch);
								}
								break;
							}
						}
					} // 某型号中某些判定\
					String matchModelExpand = iniParser.getSectionProperty(section, "match_model_expand");
					if (!TextUtils.isEmpty(matchModelExpand) && !TextUtils.isEmpty(mbModel)) {
						String modelExpandList[] = matchModelExpand.split(",");
						for (String modelExpand : modelExpandList) {
							// Each entry reads "model&flag@condition", e.g. "X1&sdk@>=%21".
							// Entries without "&" are skipped.
							String expand[] = modelExpand.split("&");
							if (expand.length >= 2 && mbModel.equals(expand[0])) {
								if (matchRule(expand[1], context)) {
									int pr = Integer.MAX_VALUE;
									try {
										String priorityStr = iniParser.getSectionProperty(section, "priority");
										pr = Integer.valueOf(priorityStr);
									} catch (Exception e) {
									}
									if (p > pr) {
										p = pr;
										shceme = section;
									}
									break;
								}
							}
						}
					}
				}
			} else {
				// Without any section list, the result falls back to single-card handling.
				shceme = "default";
			}
			if ("default".equals(shceme)) {
				// Single-card results get their final name from PhoneTypeDetector, whose raw type
				// is kept in its static lastResult.
				PhoneTypeDetector detector = new PhoneTypeDetector(context);
				byte phoneType = detector.detectPhoneType();
				shceme = detector.getPhoneTypeName(phoneType);
				PhoneTypeDetector.lastResult = phoneType;
			} else if ("".equals(shceme)) {
				// 二次处理\
				markStep(ProbeStep.matchSectionSPTryAgain);
				// isSpSingleCard ignores its argument. It turns the empty scheme into "default"
				// when ro.msms.phone_count is empty.
				if (isSpSingleCard(shceme)) {
					markStep(ProbeStep.checkSp8810ForSingleCard);
					shceme = "default";
				}
			}
		}
		return shceme;
	}

	/**
	 * 取得检测结果\
	 * 
	 * @param context
	 * @param force
	 *            ,是否强制更新\
	 * @return String：检测结果包名\
	 */
	public static String getResultPackage(Context context, boolean force) {
		// Without force, the first computed result is reused for the life of the process.
		if (resultPackage == null || force) {
			loadConfig(context);
			return resultPackage;
		} else {
			return resultPackage;
		}
	}

	/**
	 * 读取设备信息配置文件,并根据设备特征从配置中选择最优策略\
	 * 
	 * @param context\
	 */
	public static void loadConfig(Context context) {
		IniParser iniParser = new IniParser();
		ConfigStreamProvider csp = new ConfigStreamProvider(context);
		InputStream is = null;
		try {
			is = csp.openConfigStream();
			// A null stream means the config could not be opened or decrypted.
			if (is != null) { // 启用ASSETS中的godinsec文件\
				markStep(ProbeStep.init);
				iniParser.parse(is);
				String shceme = detectSimMode(context, iniParser);
				// 酷派 高通\
				if (isCoolpadQrd(shceme)) {
					markStep(ProbeStep.checkCoolpadQRD);
					applyCoolpadDefault(context);
				} else {

					// A dual result of "" is used as a section name here, so pe_pkg is found only
					// if the config carries that section.
					String packageName = iniParser.getSectionProperty(shceme, "pe_pkg");
					resultPackage = packageName;
					if (TextUtils.isEmpty(resultPackage)) {
						// 从py拿包\
						resultPackage = DualSimFactory.toSimCode(shceme);
					}
					// 得到运营商ID\
					String resultC;
					try {
						// A missing or non-numeric code marks IntegervalueOfFailed and leaves
						// resultCode at its previous value, initially 100000.
						resultC = iniParser.getSectionProperty(shceme, "");
						if (TextUtils.isEmpty(resultC)) {
							resultC = DualSimFactory.toCarrierId(shceme);
						}
						resultCode = Integer.valueOf(resultC);
					} catch (Exception e1) {
						markStep(ProbeStep.IntegervalueOfFailed);
					}

				}
			} else {
				// DecryptKey错误，使用默认单卡配置\
				markStep(ProbeStep.decryptAssetsFailed);
				resultPackage = "00";
			}
		} catch (Exception e) {
			markStep(ProbeStep.ExceptionOne);
			// Any exception during parsing or detection resets the package to "00".
			resultPackage = "00";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		// A null package leaves the earlier suffix in place.
		setStatusSuffix(resultPackage);
	}

	/**
	 * 记录当前流程走到的点\
	 * 
	 * @param ps
	 *            ,ProbeStep中的某一项\
	 */
	public static void markStep(ProbeStep ps) {
		synchronized (DualSimDetector2.class) {
			if (stepFlags == null) {
				// 初始化\
				stepFlags = new boolean[ProbeStep.StepValueMax.getValue() + 1];
				for (int i = 0; i < stepFlags.length; i++) {
					stepFlags[i] = false;
				}
			}
			// Out-of-range values are ignored rather than throwing.
			if (ps.getValue() < stepFlags.length) {
				stepFlags[ps.getValue()] = true;
			}
		}
	}

	/**
	 * 设置上传日志的状态码前置内容\
	 * 
	 * @param prefix
	 *            CPU硬件加型号\
	 */
	private static void setStatusPrefix(String prefix) {
		synchronized (DualSimDetector2.class) {
			if (prefix != null) {
				DualSimDetector2.statusPrefix = prefix;
			}
		}
	}

	/**
	 * 
	 * 版本比较规则，现在支持 = > < >= <= != 比较运算
	 * 
	 * @param curVersion
	 * @param rule
	 *            形如：运算符%整数
	 */
	private static boolean compareVersionRule(int curVersion, String rule) {
		// Example: rule ">=%21" on SDK 23 gives true. A rule without "%", a non-integer right side
		// or an unknown operator gives false.
		String[] parts = rule.split("%");
		if (parts.length >= 2) {
			String operator = parts[0];
			int dstVersion = -1;
			try {
				dstVersion = Integer.parseInt(parts[1]);
			} catch (Throwable e) {
				return false;
			}
			if (operator.equals("=")) {
				if (curVersion == dstVersion)
					return true;
			} else if (operator.equals(">")) {
				if (curVersion > dstVersion)
					return true;
			} else if (operator.equals(">=")) {
				if (curVersion >= dstVersion)
					return true;
			} else if (operator.equals("<")) {
				if (curVersion < dstVersion)
					return true;
			} else if (operator.equals("<=")) {
				if (curVersion <= dstVersion)
					return true;
			} else if (operator.equals("!=")) {
				if (curVersion != dstVersion)
					return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 一个规则格式为：标志@判断条件 比如: phone_mism@1
	 * 
	 * @param rule
	 *            ，使用@分隔\
	 */
	private static boolean matchRule(String rule, Context context) {
		// Text after a second "@" is ignored. "*" matches any condition, but "*@" alone splits
		// into one part and fails.
		String[] parts = rule.split("@");
		if (parts.length >= 2) {
			String flag = parts[0];// flag\
			String condition = parts[1];// condition\
			// The first three flags compare against the "1" or "0" strings their helpers return.
			if (flag.equals("phone_mism") && getPhoneMsimFlag(context).equals(condition)) { // has phone_mism\
				return true;
			}
			if (flag.equals("isms2") && hasIsms2().equals(condition)) {
				return true;
			}
			if (flag.equals("version_detect") && getDisplayVersion().equals(condition)) {
				return true;
			}
			if (flag.equals("sdk")) {
				// #规则判断-SDK检测\
				if (compareVersionRule(android.os.Build.VERSION.SDK_INT, condition)) {
					return true;
				}
			}
			if (flag.equals("*"))
				return true;
		}
		return false;
	}

	/**
	 * 检查com.android.internal.telephony.ISms是否存在isms2\
	 */
	public static String hasIsms2() {
		Method isms2Method = ReflectUtils2.findMethod("com.android.internal.telephony.ISms", "isms2");
		// Returns "1" if ISms declares an isms2 method, else "0".
		return isms2Method != null ? String.valueOf(1) : String.valueOf(0);
	}

	public static String getPhoneMsimFlag(Context context) {
		String ITelephonyClassName = "com.android.internal.telephony.ITelephonyMSim";
		String ISmsClassName = "com.android.internal.telephony.ISmsMSim";
		// From SDK 16 on, the MSim interfaces are looked up in the msim subpackage.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			/*
			 * com.android.internal.telephony.msim.ISmsMSim
			 * com.android.internal.telephony.msim.ITelephonyMSim
			 */
			ITelephonyClassName = "com.android.internal.telephony.msim.ITelephonyMSim";
			ISmsClassName = "com.android.internal.telephony.msim.ISmsMSim";
		}
		// "1" needs both interfaces present and a non-null "phone_msim" system service.
		if (ReflectUtils2.classExists(ITelephonyClassName) && ReflectUtils2.classExists(ISmsClassName)) {
			Object phoneMsim = null;
			try {
				phoneMsim = context.getSystemService("phone_msim");
			} catch (Exception ex) {
				return String.valueOf(0);
			}
			if (phoneMsim != null) {
				return String.valueOf(1);
			}
		}
		return String.valueOf(0);

	}

	/**
	 * 设置上传日志的状态码后置内容\
	 * 
	 * @param suffix
	 *            检测结果包名\
	 */
	private static void setStatusSuffix(String suffix) {
		synchronized (DualSimDetector2.class) {
			if (suffix != null) {
				DualSimDetector2.statusSuffix = suffix;
			}
		}
	}

	/**
	 * 从/proc/cpuinfo中读取CPU硬件信息\
	 * 
	 * @return String CPU硬件型号\
	 */
	public static String readCpuHardware() {
		BufferedReader br = null;
		try {
			String texts = null;
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			while ((texts = br.readLine()) != null) {
				// Lines are lowercased so "Hardware" matches, and the first such line with a colon
				// decides. Example: "Hardware\t: ABC123" gives "abc123".
				texts = texts.toLowerCase(Locale.ROOT);
				if (texts.contains("hardware")) {
					String arrHardWare[] = texts.split(":");
					if (null != arrHardWare && arrHardWare.length >= 2) {
						// Only the text between the first and second colon is kept.
						String hw = arrHardWare[1].toLowerCase(Locale.ROOT).trim();
						return hw;
					}
				}
			}
		} catch (Exception e) {
			markStep(ProbeStep.ExceptiongetHardWare);
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
				}
		}
		// An empty result on no match or read failure makes the section matcher skip CPU rules.
		return "";
	}

	/**
	 * 酷派QRD平台使用默认结果\
	 * 
	 * @param context
	 */
	public static void applyCoolpadDefault(Context context) {
		// Fixed carrier code and package used for the brand fallback.
		resultCode = 100101;
		resultPackage = "00";
	}

	/**
	 * 检查酷派QRD默认状态\
	 * 
	 * @param precheck
	 *            ,
	 * @return 当precheck为空&&为酷派QRD平台\
	 */
	private static boolean isCoolpadQrd(String precheck) {
		// True only for the dual result "" on a device whose ro.product.brand exactly equals the
		// brand string given here.
		return ("".equals(precheck) && "Coolpad".equals(SystemProperties.get("ro.product.brand")));
	}

	/**
	 * 检测MTK GEMINI方式的单双卡\
	 */
	private static int detectMtkGemini(Context context) {
		try {
			// Uses the application context from TorvetraDualMainEntry, not the context argument.
			TelephonyManager tm1 = (TelephonyManager) TorvetraDualMainEntry.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			boolean listenGeminiMethodFound = ReflectUtils2.hasMethodInHierarchy(tm1, "listenGemini",
					new Class[] { PhoneStateListener.class, int.class, int.class });
			boolean getDeviceIdGeminiMethodFound = ReflectUtils2.hasMethodInHierarchy(tm1, "getDeviceIdGemini",
					new Class[] { int.class });
			boolean getDataStateGeminiMethodFound = ReflectUtils2.hasMethodInHierarchy(tm1, "getDataStateGemini",
					new Class[] { int.class });
			// All three Gemini methods must exist. Then ro.mediatek.gemini_support, parsed as a
			// boolean ("true" in any case), picks dual; any other value picks single.
			if (listenGeminiMethodFound && getDeviceIdGeminiMethodFound && getDataStateGeminiMethodFound) {
				markStep(ProbeStep.MTKHasMethond);
				boolean dual_mtk_property = Boolean.parseBoolean(SystemProperties.get("ro.mediatek.gemini_support"));
				if (dual_mtk_property) {
					return 2;
				} else {
					return 1;
				}
			}
		} catch (Exception e) {
			markStep(ProbeStep.ExceptioncheckMTK);
		}
		return 0;
	}

	private static String getDisplayVersion() {
		String value = SystemProperties.get("ro.build.display.id", null);
		// 按非版本号字符（数字和点以外）分割\
		String[] versions = value.split("[^0-9.]+");
		// 取最后的版本号，如 V2.13 中的 2.13\
		try {
			value = versions[versions.length - 1];
		} catch (Throwable e) {
		}
		if (TextUtils.isEmpty(value)) {
			return String.valueOf(0);
		}
		// 和2.13作比较\
		if (value.compareTo("2.13") >= 0) { // >=2.13\
			return String.valueOf(1);
		} else {
			// <2.13\
			return String.valueOf(0);
		}
	}

	/**
	 * SP双单卡判断\
	 * 
	 * @param precheck
	 *            ,scheme\
	 */
	private static boolean isSpSingleCard(String precheck) {
		String mach_value = SystemProperties.get("ro.msms.phone_count");
		// An empty ro.msms.phone_count counts as single card.
		if ("".equals(mach_value)) {
			return true;
		}
		return false;
	}

	/**
	 * 针对SP New的判断\
	 */
	private static int detectSpNew() {
		final int error = 0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/sys/class/mach_class/mach_dev"));
			// readLine returns null on an empty file, which also passes the check below.
			String mach_dev = br.readLine();
			// For a non-empty line, the result is 1 if ro.msms.phone_count is set, else 0 so later
			// probes run. An empty first line means dual.
			if (!"".equalsIgnoreCase(mach_dev)) {
				// 能读出mach_dev\
				markStep(ProbeStep.SPNewReadSuccess);
				String mach_value = SystemProperties.get("ro.msms.phone_count");
				if (!TextUtils.isEmpty(mach_value)) // 能读出ro.msms.phone_count\
				{
					return 1;
				} else {
					return 0;
				}
			}
			// mach_dev为空串\
			return 2;
		} catch (Exception e) {
			// A missing file or read error ends in 0.
			markStep(ProbeStep.ExceptioncheckSPNew);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// 结果无影响，直接忽略\
				}
			}
		}
		return error;
	}

	/**
	 * 检测MTK方式的单双卡\
	 * 
	 * @param context
	 * @return 0.未知 1.单卡 2.双卡\
	 */
	private static int detectMtkNetworkType(Context context) {
		try {
			Class<?> tk = Class.forName("com.mediatek.common.telephony.ITelephonyEx");
			// 反射方法getDataStateGemini\
			Method getDataStateGeminiMethod = tk.getDeclaredMethod("getDataStateGemini", int.class);
			// 反射方法getSubscriberId\
			Method getSubscriberIdMethod = tk.getDeclaredMethod("getSubscriberId", int.class);
			if (getDataStateGeminiMethod != null && getSubscriberIdMethod != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				Class<?> cls = tm.getClass();
				// 反射方法getNetworkTypeGemini\
				Method getNetworkTypeGeminiMethod = cls.getDeclaredMethod("getNetworkTypeGemini", int.class);
				if (getNetworkTypeGeminiMethod != null) {
					boolean dual_mtk_property = Boolean
							.parseBoolean(SystemProperties.get("ro.mediatek.gemini_support"));
					if (dual_mtk_property) {
						return 2;
					} else {
						return 1;
					}
				}
			}
		} catch (Exception e) {
			// empty catch block\
		}
		return 0;
	}

	/**
	 * 检测Android5.0的单双卡\
	 * 
	 * @return 0.未知 1.单卡 2.双卡\
	 */
	private static int detectAndroid5Dual(Context context) {
		try {
			// Runs only on SDK 21 and up, and checks the long-argument overloads.
			if (android.os.Build.VERSION.SDK_INT < 21)
				return 0;
			Class<?> tk;
			tk = Class.forName("android.telephony.SubscriptionManager");
			// 反射方法getSubId\
			Method getSubIdMethod = tk.getDeclaredMethod("getSubId", int.class);
			tk = Class.forName("android.telephony.TelephonyManager");
			// 反射方法getNetworkType\
			Method getNetworkTypeMethod = tk.getDeclaredMethod("getNetworkType", long.class);
			// 反射方法getSubscriberId\
			Method getSubscriberIdMethod = tk.getDeclaredMethod("getSubscriberId", long.class);
			if (getSubIdMethod != null && getNetworkTypeMethod != null && getSubscriberIdMethod != null) {
				Method getPhoneCountMethod = tk.getDeclaredMethod("getPhoneCount");
				if (getPhoneCountMethod != null) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// Any phone count other than 2, including 0 or 1, counts as single.
					String phoneCount = String.valueOf(getPhoneCountMethod.invoke(tm));
					int count = Integer.parseInt(phoneCount);
					if (count == 2) // 为双卡\
					{
						return 2;
					} else {
						return 1;
					}
				}
			}
		} catch (Throwable e) {
		}
		return 0;
	}

	/**
	 * 检测Android5.1的单双卡,与Android5.0采用的命令不一样，所以单独分开\
	 * 
	 * @return 0.未知 1.单卡 2.双卡\
	 */
	private static int detectAndroid51Dual(Context context) {
		try {
			// Needs SDK 22 and the int-argument overloads, unlike detectAndroid5Dual.
			if (android.os.Build.VERSION.SDK_INT < 22)
				return 0;
			Class<?> tk;
			tk = Class.forName("android.telephony.SubscriptionManager");
			// 反射方法getSubId\
			Method getSubIdMethod = tk.getDeclaredMethod("getSubId", int.class);
			tk = Class.forName("android.telephony.TelephonyManager");
			// 反射方法getNetworkType\
			Method getNetworkTypeMethod = tk.getDeclaredMethod("getNetworkType", int.class);
			// 反射方法getSubscriberId\
			Method getSubscriberIdMethod = tk.getDeclaredMethod("getSubscriberId", int.class);

			if (getSubIdMethod != null && getNetworkTypeMethod != null && getSubscriberIdMethod != null) {
				Method getPhoneCountMethod = tk.getDeclaredMethod("getPhoneCount");
				if (getPhoneCountMethod != null) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String phoneCount = String.valueOf(getPhoneCountMethod.invoke(tm));
					int count = Integer.parseInt(phoneCount);
					if (count == 2) // 为双卡\
					{
						return 2;
					} else {
						return 1;
					}
				}
			}
		} catch (Throwable e) {
		}
		// Throwable covers reflection and invocation errors, so any failure reports unknown.
		return 0;
	}
}
