package com.cytaren.themis.dns;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Hex;

/**
 * Builds the DNS query names of Themis AP queries (in plain Java: no native library is loaded).
 *
 * A query name is "DATA.IV.UUID.SUFFIX": DATA is the message, encrypted with AES/CTR under the
 * header's key (hex) with the header's 8 IV bytes (hex) followed by a zero counter, written in
 * lower-case base32 without padding and cut into labels of at most 63 characters; IV and UUID are
 * the header's. The message is, in order: message type (1 byte), policy version and device id
 * (each a 1-byte length and UTF-8), the access points (count, then per AP the SSID as 1-byte
 * length and UTF-8, open flag, BSSID count and 6 bytes per BSSID), the cellular networks (count,
 * then MCC, MNC, LAC, cell id, system id, network id, base station id as 4-byte integers) and the
 * location (flag, then latitude and longitude as 8-byte doubles).
 */
public class JniHelper
{
	/** DNS limit on a full host name. */
	private static final int MAX_NAME_LENGTH = 253;
	private static final int MAX_LABEL_LENGTH = 63;
	private static final char[] BASE32 = "abcdefghijklmnopqrstuvwxyz234567".toCharArray();
	private static final Charset UTF8 = Charset.forName("UTF-8");

	final Context context;

	public JniHelper(Context context)
	{
		this.context = context;
	}

	/**
	 * Writes the query name into preparedQuery.query. Returns 0 when it was built, 1 for invalid
	 * input (no header key, IV or UUID, no suffix, counts that do not match the arrays, a bad
	 * BSSID or a field too long for its length byte) and 2 when the name would be longer than a
	 * DNS name may be.
	 */
	public int JniCreateThemisMsgAPQuery(ThemisMessageHeader header, int msgType, String policyVersion, String deviceId,
										 int apCount, AccessPoint[] accessPoints, int cnCount, CellularNetwork[] cellularNetworks,
										 LocationInfo locationInfo, String hostNameSuffix, PreparedQuery preparedQuery)
	{
		if (header == null || isEmpty(header.UUID) || isEmpty(header.encryptionKey) || isEmpty(header.iv)
				|| isEmpty(hostNameSuffix) || accessPoints == null || apCount != accessPoints.length
				|| cellularNetworks == null || cnCount != cellularNetworks.length || preparedQuery == null)
		{
			return 1;
		}

		byte[] message;
		byte[] encrypted;
		try
		{
			message = buildMessage(msgType, policyVersion, deviceId, accessPoints, cellularNetworks, locationInfo);
			byte[] counter = new byte[16];
			byte[] iv = Hex.decode(header.iv);
			if (iv.length > counter.length)
			{
				return 1;
			}
			System.arraycopy(iv, 0, counter, 0, iv.length);
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decode(header.encryptionKey), "AES"), new IvParameterSpec(counter));
			encrypted = cipher.doFinal(message);
		}
		catch (Exception e)
		{
			return 1;
		}

		String data = base32(encrypted);
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < data.length(); i += MAX_LABEL_LENGTH)
		{
			name.append(data, i, Math.min(data.length(), i + MAX_LABEL_LENGTH)).append('.');
		}
		String suffix = hostNameSuffix.startsWith(".") ? hostNameSuffix.substring(1) : hostNameSuffix;
		name.append(header.iv).append('.').append(header.UUID).append('.').append(suffix);

		if (name.length() > MAX_NAME_LENGTH)
		{
			return 2;
		}
		preparedQuery.query = name.toString();
		return 0;
	}

	private static byte[] buildMessage(int msgType, String policyVersion, String deviceId, AccessPoint[] accessPoints,
									   CellularNetwork[] cellularNetworks, LocationInfo locationInfo) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(msgType);
		writeShortString(out, policyVersion);
		writeShortString(out, deviceId);
		writeCount(out, accessPoints.length);
		for (AccessPoint accessPoint : accessPoints)
		{
			writeShortString(out, accessPoint.ssid);
			out.writeByte(accessPoint.isOpen ? 1 : 0);
			writeCount(out, accessPoint.bssidCount);
			for (int i = 0; i < accessPoint.bssidCount; i++)
			{
				out.write(accessPoint.bssidList.get(i).address);
			}
		}
		writeCount(out, cellularNetworks.length);
		for (CellularNetwork network : cellularNetworks)
		{
			out.writeInt(network.mcc);
			out.writeInt(network.mnc);
			out.writeInt(network.lac);
			out.writeInt(network.cellId);
			out.writeInt(network.systemId);
			out.writeInt(network.networkId);
			out.writeInt(network.baseStationId);
		}
		out.writeByte(locationInfo != null ? 1 : 0);
		if (locationInfo != null)
		{
			out.writeDouble(locationInfo.Latitude);
			out.writeDouble(locationInfo.Longitude);
		}
		out.flush();
		return bytes.toByteArray();
	}

	private static void writeCount(DataOutputStream out, int count) throws IOException
	{
		if (count > 255)
		{
			throw new IOException("count too large");
		}
		out.writeByte(count);
	}

	private static void writeShortString(DataOutputStream out, String text) throws IOException
	{
		byte[] bytes = (text == null ? "" : text).getBytes(UTF8);
		writeCount(out, bytes.length);
		out.write(bytes);
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	private static String base32(byte[] data)
	{
		StringBuilder text = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : data)
		{
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5)
			{
				text.append(BASE32[(buffer >> (bits - 5)) & 31]);
				bits -= 5;
			}
		}
		if (bits > 0)
		{
			text.append(BASE32[(buffer << (5 - bits)) & 31]);
		}
		return text.toString();
	}

	/**
	 * The per-message values: the key's UUID, the key (hex) and the IV (hex).
	 */
	public static class ThemisMessageHeader
	{
		public String UUID;
		public String encryptionKey;
		public String iv;
	}

	/**
	 * One access point of a query: SSID, open flag and its BSSIDs.
	 */
	public static class AccessPoint
	{
		String ssid;
		public int bssidCount;
		List<BSSID> bssidList = new ArrayList<BSSID>();
		public boolean isOpen;

		public void setSSID(String ssid)
		{
			this.ssid = ssid;
		}

		public void setBssidList(ArrayList<BSSID> bssidList)
		{
			this.bssidList = bssidList;
			this.bssidCount = bssidList.size();
		}
	}

	/**
	 * A BSSID as 6 bytes, from the "aa:bb:cc:dd:ee:ff" form (the separators are optional). A
	 * string that is not a BSSID makes the query invalid.
	 */
	public static class BSSID
	{
		final byte[] address;

		public BSSID(String bssid)
		{
			String hex = bssid == null ? "" : bssid.replace(":", "").replace("-", "");
			byte[] bytes;
			try
			{
				bytes = hex.length() == 12 ? Hex.decode(hex) : null;
			}
			catch (RuntimeException e)
			{
				bytes = null;
			}
			this.address = bytes;
		}
	}

	/**
	 * One cellular cell of a query; see CellularInfo for the values.
	 */
	public static class CellularNetwork
	{
		final int mcc;
		final int mnc;
		final int lac;
		final int cellId;
		final int systemId;
		final int networkId;
		final int baseStationId;

		public CellularNetwork(int mcc, int mnc, int lac, int cellId, int systemId, int networkId, int baseStationId)
		{
			this.mcc = mcc;
			this.mnc = mnc;
			this.lac = lac;
			this.cellId = cellId;
			this.systemId = systemId;
			this.networkId = networkId;
			this.baseStationId = baseStationId;
		}
	}

	public static class LocationInfo
	{
		public double Latitude;
		public double Longitude;
	}

	/**
	 * Receives the query name.
	 */
	public static class PreparedQuery
	{
		public String query;
	}
}
