package app.dns;

import app.core.events.EventBus;
import app.device.Logger2;
import app.themis.ApRequest;
import app.themis.ApResponse;
import app.themis.ThemisNetworkResponse;
import app.themis.ThemisPendingResults;
import app.themis.cn.CnRequest;
import app.themis.cn.CnResponse;

import com.cytaren.themis.dns.JniHelper.AccessPoint;
import com.cytaren.themis.dns.JniHelper.CellularNetwork;
import com.cytaren.themis.dns.JniHelper.PreparedQuery;
import com.cytaren.themis.dns.JniHelper.ThemisMessageHeader;
import com.sollevel.events.OMThemisFindAPResponseEvent;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Hex;

/**
 * Sends the Themis AP queries that DnsHandler prepared, through the system's resolver, and turns
 * the answers into ApResponses and CnResponses.
 *
 * The server answers a query name with IPv6 (AAAA) addresses, as in the key exchange: the first
 * byte of each is its index, the other 15 bytes carry the answer in order. The answer is encrypted
 * like the query (AES/CTR under the header's key) with the header's 8 IV bytes followed by a counter
 * whose first byte is 0x80, so that it never shares key stream with the query. Plain, it holds for
 * each access point of the query, then for each cellular network of the query: (access points only)
 * the answer's time to live in minutes (2 bytes), the probe's and the recovery probe's
 * authentication method (1-byte length and UTF-8, empty for none); then the number of networks
 * (1 byte) and for each its type and name (1-byte length and UTF-8), predicted success, predicted
 * blob and response code (1 signed byte each).
 */
public class SdkStore
{
	private static final String TAG = "OM.ThemisDns.Sender";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static SdkStore instance;

	public static synchronized SdkStore getInstance()
	{
		if (instance == null)
		{
			instance = new SdkStore();
		}
		return instance;
	}

	/**
	 * Sends each query in turn and waits for its answer. An answered query moves its requests to the
	 * succeeded lists, an unanswered one leaves them pending. Returns true when at least one query was
	 * answered; the listener then gets the results with error code 0. When none was answered the
	 * listener is not called, so that the caller can ask over REST instead.
	 */
	public boolean sendDnsQuery(List<DialerState> queries, ResponseProcessor processor)
	{
		ThemisPendingResults results = new ThemisPendingResults();
		long start = System.currentTimeMillis();
		results.setQueryStartTime(start);
		int answered = 0;

		for (DialerState query : queries)
		{
			byte[] answer = resolve(query.preparedQuery.query);
			ArrayList<ApResponse> apResponses = new ArrayList<>();
			ArrayList<CnResponse> cnResponses = new ArrayList<>();

			if (answer != null && decode(query, decrypt(query.header, answer), apResponses, cnResponses))
			{
				answered++;
				results.appendToSucceededList(query.apRequests, apResponses, query.cnRequests, cnResponses);
			}
			else
			{
				results.appendToPendingList(query.apRequests, query.cnRequests);
			}
		}

		long end = System.currentTimeMillis();
		results.setQueryEndTime(end);
		results.setDnsQueryTime(end - start);
		Logger2.i(TAG, "DNS queries answered: ", answered, " of ", queries.size());

		if (answered == 0)
		{
			return false;
		}
		EventBus.getInstance().broadcast(new OMThemisFindAPResponseEvent(results.getSucceededAPRequestList(), results.getSucceededAPResponseList(),
				200, start, end, end - start, end - start));
		processor.listener.onResponseProcessingCompleted(results, 0);
		return true;
	}

	/**
	 * The payload bytes of the AAAA answers in index order, or null when the name has no complete
	 * answer.
	 */
	private static byte[] resolve(String name)
	{
		try
		{
			InetAddress[] answers = InetAddress.getAllByName(name);
			byte[][] chunks = new byte[answers.length][];
			int count = 0;
			for (InetAddress answer : answers)
			{
				byte[] address = answer.getAddress();
				int index = address[0] & 0xff;
				if (answer instanceof Inet6Address && index < chunks.length && chunks[index] == null)
				{
					chunks[index] = address;
					count++;
				}
			}
			if (count == 0)
			{
				return null;
			}
			byte[] payload = new byte[count * 15];
			for (int i = 0; i < count; i++)
			{
				if (chunks[i] == null)
				{
					return null;
				}
				System.arraycopy(chunks[i], 1, payload, i * 15, 15);
			}
			return payload;
		}
		catch (Exception e)
		{
			Logger2.e(TAG, "query not answered: ", e.getMessage());
			return null;
		}
	}

	private static byte[] decrypt(ThemisMessageHeader header, byte[] data)
	{
		try
		{
			byte[] counter = new byte[16];
			byte[] iv = Hex.decode(header.iv);
			System.arraycopy(iv, 0, counter, 0, Math.min(8, iv.length));
			counter[8] = (byte) 0x80;
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Hex.decode(header.encryptionKey), "AES"), new IvParameterSpec(counter));
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			Logger2.e(TAG, "answer not decrypted: ", e.getMessage());
			return null;
		}
	}

	/**
	 * Reads one response per access point and per cellular network of the query; false when the
	 * answer is shorter than that.
	 */
	private static boolean decode(DialerState query, byte[] data, List<ApResponse> apResponses, List<CnResponse> cnResponses)
	{
		if (data == null)
		{
			return false;
		}
		int[] pos = {0};
		try
		{
			for (ApRequest request : query.apRequests)
			{
				int minutes = ((data[pos[0]] & 0xff) << 8) | (data[pos[0] + 1] & 0xff);
				pos[0] += 2;
				String probe = readString(data, pos);
				String recovery = readString(data, pos);
				List<ThemisNetworkResponse> networks = readNetworks(data, pos);
				apResponses.add(new ApResponse(request.ssid, request.bssids, networks, ApResponse.Source.DNS,
						System.currentTimeMillis() + minutes * 60000L,
						probe.length() > 0 ? new ApResponse.ProbeEntry(probe) : null,
						recovery.length() > 0 ? new ApResponse.ProbeEntry(recovery) : null));
			}
			for (int i = 0; i < query.cnRequests.size(); i++)
			{
				cnResponses.add(new CnResponse(readNetworks(data, pos), ApResponse.Source.DNS));
			}
			return true;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Logger2.e(TAG, "answer too short for ", query.preparedQuery.query);
			apResponses.clear();
			cnResponses.clear();
			return false;
		}
	}

	private static List<ThemisNetworkResponse> readNetworks(byte[] data, int[] pos)
	{
		int count = data[pos[0]++] & 0xff;
		List<ThemisNetworkResponse> networks = new ArrayList<>();
		for (int i = 0; i < count; i++)
		{
			ThemisNetworkResponse network = new ThemisNetworkResponse();
			network.type = readString(data, pos);
			network.network = readString(data, pos);
			network.predictedSuccess = data[pos[0]++];
			network.predictedBlob = data[pos[0]++];
			network.responseCode = data[pos[0]++];
			networks.add(network);
		}
		return networks;
	}

	private static String readString(byte[] data, int[] pos)
	{
		int length = data[pos[0]++] & 0xff;
		if (pos[0] + length > data.length)
		{
			throw new ArrayIndexOutOfBoundsException(pos[0] + length);
		}
		String text = new String(data, pos[0], length, UTF8);
		pos[0] += length;
		return text;
	}

	/**
	 * One prepared query: the header it was encrypted with, its name, and the access points and
	 * cellular networks (as sent and as requested) that it asks about.
	 */
	public static class DialerState
	{
		final ThemisMessageHeader header;
		final PreparedQuery preparedQuery;
		final AccessPoint[] accessPoints;
		final ArrayList<ApRequest> apRequests;
		final CellularNetwork[] cellularNetworks;
		final ArrayList<CnRequest> cnRequests;

		public DialerState(ThemisMessageHeader header, PreparedQuery preparedQuery, AccessPoint[] accessPoints, ArrayList<ApRequest> apRequests,
						   CellularNetwork[] cellularNetworks, ArrayList<CnRequest> cnRequests)
		{
			this.header = header;
			this.preparedQuery = preparedQuery;
			this.accessPoints = accessPoints;
			this.apRequests = apRequests;
			this.cellularNetworks = cellularNetworks;
			this.cnRequests = cnRequests;
		}
	}
}
