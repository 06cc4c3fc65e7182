/*
 * Identifies a device's dual-SIM scheme by running a fixed chain of PhoneTypeProbe objects; each
 * probe returns 1 for a match, 2 to stop the search, or any other value to pass to the next probe.
 * detectPhoneType returns a code from 1 to 9 for the first probe that matches, or 0 when the
 * search stops or no probe matches. getPhoneTypeName turns that code into a label. The first four
 * probes also record a DualSimDetector2 step when they match.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

import app.telephony.GeminiMethodDetector;
import app.telephony.HtcDualSimDetector;
import app.telephony.MtkGeminiDetector;
import app.telephony.MultiSimDetector;
import app.telephony.SamsungSimDetector;
import app.telephony.XiaomiSimDetector;

public class PhoneTypeDetector {
	public static int lastResult = 0;
	/**
	 * Holds the last probe tried, so after detectPhoneType it is the probe that matched or stopped
	 * the search.
	 */
	private PhoneTypeProbe detector = null;
	private Context context = null;

	public PhoneTypeDetector(Context paramContext) {
		this.context = paramContext;
	}

	// Tries each probe in turn: 1 means matched, 2 means give up with type 0
	public byte detectPhoneType() {
		// Starts at 1 so that a match by the first probe needs no assignment; every later branch
		// sets i explicitly. Example: GeminiMethodDetector returns 0 and MultiSimDetector returns
		// 1, so i becomes 2, which getPhoneTypeName reports as qrd_8225.
		byte i = 1;
		this.detector = new GeminiMethodDetector();
		int j = this.detector.getPhoneType(this.context);
		if (1 == j) {
			DualSimDetector2.markStep(DualSimDetector2.ProbeStep.detectSchemeSCHEME_MT);
		} else if (2 == j) {
			i = 0;
		}else {
			this.detector = new MultiSimDetector();
			j = this.detector.getPhoneType(this.context);
			if (1 == j) {
				DualSimDetector2.markStep(DualSimDetector2.ProbeStep.detectSchemeSCHEME_QRD);
				i = 2;
			}else {
				if (2 == j) {
					i = 0;
				}else {
					this.detector = new HtcDualSimDetector();
					j = this.detector.getPhoneType(this.context);
					if (1 == j) {
						DualSimDetector2.markStep(DualSimDetector2.ProbeStep.detectSchemeSCHEME_HTC);
						i = 3;
					} else if (2 == j) {
						i = 0;
					}else {
						this.detector = new SamsungSimDetector();
						j = this.detector.getPhoneType(this.context);
						if (1 == j) {
							DualSimDetector2.markStep(DualSimDetector2.ProbeStep.detectSchemeSCHEME_GALAXY);
							i = 4;
						}else {
							if (2 == j) {
								i = 0;
							}else {
								this.detector = new MtkGeminiDetector();
								j = this.detector.getPhoneType(this.context);
								if (1 == j) {
									i = 5;
								}else {
									if (2 == j) {
										i = 0;
									}else {
										// From this probe on, a match records no markStep.
										this.detector = new DualSimTypeDetector();
										j = this.detector.getPhoneType(this.context);
										if (1 == j) {
											i = 6;
										}else {
											if (2 == j) {
												i = 0;
											}
											else {
												this.detector = new PhoneCountDetector();
												j = this.detector.getPhoneType(this.context);
												if (1 == j) {
													i = 7;
												} else if (2 == j) {
													i = 0;
												} else {
													this.detector = new Android51Detector();
													j = this.detector.getPhoneType(this.context);
													if (1 == j) {
														i = 8;
													} else {
														if (2 == j) {
															i = 0;
														} else {
															// For the last probe, any result other than 1 ends
															// in 0, so an unrecognised device and one stopped by
															// a probe get the same code.
															this.detector = new  XiaomiSimDetector();
															j = this.detector.getPhoneType(this.context);
															if (1 == j)
																i = 9;
															else if (2 == j)
																i = 0;
															else
																i = 0;
														}
													}
												}
											}
										}

									}
								}
							}
						}
					}
				}
			}
		}
		return i;
	}

	/**
	 * Codes 1 to 9 follow the probe order in detectPhoneType; 0 and any other byte fall through to
	 * "default".
	 */
	public String getPhoneTypeName(byte typeCode)
	{
		String str = "default";
		switch (typeCode)
		{
		case 1:
			str = "MTK";
			break;
		case 5:
			str = "mtk_6582";
			break;
		case 2:
			str = "qrd_8225";
			break;
		case 3:
			str = "HTC_T328";
			break;
		case 4:
			str = "sumsang_note";
			break;
		case 6:
			str = "coolpad";
			break;
		case 7:
			str = "android5";
			break;
		case 8:
			str = "android51";
			break;
		case 9:
			str = "xiaomi";
			break;
		default:
		}
		return str;
	}
}
