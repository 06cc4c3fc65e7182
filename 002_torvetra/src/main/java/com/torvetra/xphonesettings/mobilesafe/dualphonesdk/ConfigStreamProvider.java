/*
 * Builds a decrypting input stream over the packaged "torvetra" config asset. openConfigStream
 * reads the raw asset or the AssetCache copy, depending on whether a "Dual" marker file exists. It
 * skips a 4-byte header and wraps the rest in a DES CipherInputStream, whose key is the MD5 digest
 * of the string from getKeyMaterial.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

import app.telephony.AssetCache;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ConfigStreamProvider {

	private Context context = null;

	public ConfigStreamProvider(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 密钥生成步骤中使用的异或解密\
	 * 
	 * @param src
	 * @param key
	 * @return String\
	 */
	private static String xorDecode(String src, String key) {
		if (src == null || key == null) {
			return "";
		}
		char[] sArray = src.toCharArray();
		char[] kArray = key.toCharArray();
		int kIndex = 0;
		char c = 0x00;
		StringBuilder dst = new StringBuilder();
		for (int i = 0; i < sArray.length; i++) {
			// Key chars are used in order except the last one. Once the index reaches length-1,
			// the key char is kArray[0]+i. So for key "abc", position 0 uses 'a', position 1 uses
			// 'b' and position 2 uses 'a'+2.
			if (kIndex < kArray.length - 1) {
				c = kArray[kIndex++];
			} else {
				c = (char) (kArray[0] + (char) i);
			}
			// -(x)-1 is the bitwise complement of x, so each output char is ~(keyChar ^ srcChar).
			dst.append((char) (-(c ^ sArray[i]) - 1));
		}
		return new String(dst);
	}

	private static final String DUAL = "Dual";

	/**
	 * 返回模式\
	 * 
	 * @return 存在Dual文件时返回2,否则返回1\
	 */
	private int getDualFlag() {
		String absPath = context.getFilesDir().getAbsolutePath();
		String filePath = absPath + File.separator + DUAL;
		File d = new File(filePath);
		// Mode 2 means the marker file exists in the app's private files directory.
		if (d.exists()) {
			return 2;
		}
		return 1;
	}

	/**
	 * 创建密钥解密器\
	 * 
	 * @return Cipher解密器\
	 */
	private Cipher createDecryptCipher() {
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(getDesKey());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
			return cipher;
		} catch (Exception e) {
			// Any key or provider failure yields null instead of an exception.
			return null;
		}
	}

	/**
	 * 本地密钥材料,禁止变更字符串内容\
	 * 
	 * @return String\
	 */
	private String getKeyMaterial() {
		String k = new String(new char[] {});
		return xorDecode(k, "");
	}

	/**
	 * 用于提供解密输入流\
	 * 
	 * @return 解密后的配置输入流,失败时返回null\
	 */
	public InputStream openConfigStream() {
		CipherInputStream cipherStream = null;
		try {
			InputStream is = null;
			int mode = getDualFlag();
			if (mode == 2) {
				is = context.getAssets().open("torvetra");
			} else {
				is = AssetCache.openCachedOrAsset(context, "torvetra");
			}
			// The first 4 bytes of the asset are not ciphertext and must be skipped before
			// decryption starts.
			is.skip(4);// 跳过前4个字节\
			Cipher cipher = createDecryptCipher();
			cipherStream = new CipherInputStream(is, cipher);
			return cipherStream;
		} catch (Exception e) {
		}
		// Reached only after an exception, while cipherStream is still null. The caller owns
		// closing any returned stream.
		return cipherStream;
	}

	/**
	 * 提取DES密钥\
	 * 
	 * @return byte[] DES密钥\
	 */
	public byte[] getDesKey() {
		String km = getKeyMaterial();
		// DESKeySpec reads only the first 8 bytes of the 16-byte digest.
		return AssetCache.md5(km.getBytes());
	}

}
