package app.telephony;

import android.content.Context;

import java.io.DataInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class to read assets with asset/cached file timestamp check
 */
public class AssetCache {

	/**
	 * Always closes both the wrapper and the given stream. An unreadable or non-numeric first line
	 * yields 0.
	 */
	private static long readTimestamp(InputStream stream) {
		long timestamp = 0;
		DataInputStream ds = null;

		try {
			ds = new DataInputStream(stream);
			timestamp = Long.parseLong(ds.readLine());
		} catch (Exception e) {
		} finally {
			try {
				if (ds != null)
					ds.close();
				if (stream != null)
					stream.close();
			} catch (Exception e) {
			}
		}

		return timestamp;
	}

	/**
	 * Missing timestamps read as 0, so with neither present 0 >= 0 holds and the cached copy is
	 * tried first. Returns null when neither the cached file nor the asset opens. The caller must
	 * close the returned stream.
	 */
	public static InputStream openCachedOrAsset(Context ctx, String assetName) {
		InputStream stream = null;

		// Check asset/cached file timestamp and prefer cache if up to date
		long fileTimestamp = getFileTimestamp(ctx, assetName);
		long assetTimestamp = getAssetTimestamp(ctx, assetName);
		if (fileTimestamp >= assetTimestamp) {
			try {
				stream = ctx.openFileInput(assetName);
			} catch (Exception e) {
			}
		}

		// Fallback to asset if cached file is missing or not up to date
		if (stream == null) {
			try {
				stream = ctx.getAssets().open(assetName);
			} catch (Exception e) {
			}
		}

		return stream;
	}

	/**
	 * Method which creates the md5 for given data
	 * 
	 * @param data
	 *            Input
	 * @return md5
	 */
	public static byte[] md5(byte[] data) {
		// Returns null when MD5 is unavailable.
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] digest = null;
		if (md != null) {
			md.update(data);
			digest = md.digest();
		}

		return digest;
	}

	/**
	 * Reads "<assetName>.timestamp" from the app's private files; an absent file gives 0.
	 */
	public static long getFileTimestamp(Context ctx, String assetName) {
		String fileName = assetName + ".timestamp";
		InputStream stream = null;

		try {
			stream = ctx.openFileInput(fileName);
		} catch (Exception e) {
		}

		return (stream != null) ? readTimestamp(stream) : 0;
	}

	public static long getAssetTimestamp(Context ctx, String assetName) {
		String fileName = assetName + ".timestamp";
		InputStream stream = null;

		try {
			stream = ctx.getAssets().open(fileName);
		} catch (Exception e) {
		}

		return (stream != null) ? readTimestamp(stream) : 0;
	}
}
