/*
 * Turns pending access-point and cellular requests into DNS query strings through the JNI helper,
 * then passes them to the SdkStore singleton for sending. processNewNetworks reads the host-name
 * suffix, the profile version and the client ID, requires a stored key pair and adds an optional
 * location. buildPreparedQueries then cuts the AP list into chunks the native builder accepts,
 * giving each attempt a fresh header. If no query is produced, the listener is told at once that
 * processing completed with 0.
 */
package app.dns;

import android.content.Context;
import android.location.Location;

import app.device.Logger2;
import app.device.StringUtils;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.themis.ApRequest;
import app.themis.ThemisCrypto;
import app.themis.ThemisEcdhKeyExchanger;
import app.themis.ThemisExchangeManager;
import app.themis.ThemisKeyPair;
import app.themis.ThemisPendingResults;
import app.themis.cn.CellularInfo;
import app.themis.cn.CnRequest;

import com.cytaren.themis.dns.JniHelper;
import com.cytaren.themis.dns.JniHelper.AccessPoint;
import com.cytaren.themis.dns.JniHelper.BSSID;
import com.cytaren.themis.dns.JniHelper.CellularNetwork;
import com.cytaren.themis.dns.JniHelper.LocationInfo;
import com.cytaren.themis.dns.JniHelper.PreparedQuery;
import com.cytaren.themis.dns.JniHelper.ThemisMessageHeader;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DnsHandler
{
	/**
	 * MAX_QUERY_LENGTH appears only in log text; error code 2 from the native builder is read as
	 * the query exceeding it.
	 */
	private static String TAG = "OM.ThemisDns.Handler";
	private static int MAX_QUERY_LENGTH = 253;
	/**
	 * Static and overwritten by each constructor, so every instance uses the context passed most
	 * recently.
	 */
	private static Context context;
	JniHelper jniHelper;
	public final ResponseProcessor sender;

	private final SdkStore queryManager;

	Random random = new SecureRandom();

	/**
	 * One 8-byte buffer refilled for every header; it is only touched from buildMessageHeader,
	 * which runs inside the synchronized buildPreparedQueries.
	 */
	byte[] ivBytes = new byte[8];

	public DnsHandler(Context context, ThemisExchangeManager exManager, ResponseProcessor.ResponseProcessingListener listener) {
		DnsHandler.context = context;
		this.jniHelper = new JniHelper(context);
		sender = new ResponseProcessor(context, exManager, listener);
		queryManager = SdkStore.getInstance();
	}

	// create the header
	private ThemisMessageHeader buildMessageHeader()
	{
		// Returns null when no key pair is stored; otherwise the header carries the pair's UUID
		// and key plus a new random IV.
		ThemisMessageHeader header = new ThemisMessageHeader();

		ThemisKeyPair keyValue = getThemisKey2();

		if (keyValue != null)
		{
			header.UUID = keyValue.get_uuid();
			header.encryptionKey = keyValue.get_key();
		}
		else
		{
			return null;
		}

		random.nextBytes(ivBytes);

		// The 8 random bytes are hex-encoded by toHex into the header's IV string.
		header.iv = ThemisCrypto.toHex(ivBytes);

		return header;
	}



	// Splits the AP list into queries that fit the DNS length limit; cellular networks go into the first query only
	private synchronized List<SdkStore.DialerState> buildPreparedQueries(ArrayList<ApRequest> apRequests, ArrayList<CnRequest> cnRequests,
	        									   String hostNameSuffix, String policyVersion, String deviceId, JniHelper.LocationInfo locationInfo)
	{
		//Prepare queries on the list of APs
		List<SdkStore.DialerState> preparedQueries = new ArrayList<>();

		int size = apRequests.size();
		// Grows by one on each length failure; len is recomputed as size / divider.
		int divider = 1;

		PreparedQuery preparedQuery = new PreparedQuery();

		Logger2.i(TAG, "Input list size = ", size);
		Logger2.i(TAG, "Cellular networks size = ", cnRequests.size());

		// A copy, so clearing it after the first query leaves the caller's list unchanged.
		ArrayList<CnRequest> consumedCnNetworks = new ArrayList<>();
		consumedCnNetworks.addAll(cnRequests);

		int i = 0;
		int len = size;

		// An empty AP list skips the loop and returns no queries, so cellular requests alone never
		// produce a query.
		while (i < size)
		{
			//Create the preparedQuery structure
			preparedQuery.query = "";

			// Rebuilt on every attempt, including retries after errors, so each attempt has a new
			// IV.
			ThemisMessageHeader messageHeader = buildMessageHeader();

			// A chunk holds at most 15 APs; len is not reset after a success, so later chunks keep
			// the current size.
			if(len >= 15)
				len = 15;

			// subList clamps the end to size, so the last chunk may be shorter; it is a view,
			// copied before being stored.
			List<ApRequest> shortApRequestList = apRequests.subList(i, (i+len<size) ? i+len : size);

			AccessPoint[] apQueryList = buildAccessPoints(shortApRequestList);

			// The first successful query takes every cellular network; after it the list is empty,
			// so later queries carry none.
			CellularNetwork[] cnNetworkList = buildCellularNetworks(consumedCnNetworks);

			int errorCode;

			errorCode = jniHelper.JniCreateThemisMsgAPQuery(messageHeader,
			        1,
			        policyVersion,
			        deviceId,
			        apQueryList.length,
			        apQueryList,
			        cnNetworkList.length,
			        cnNetworkList,
			        locationInfo,
			        hostNameSuffix,
			        preparedQuery);

			if(errorCode == 0)
			{
				Logger2.i(TAG, String.format("Prepared APQuery length = %d, query = %s",preparedQuery.query.length(), preparedQuery.query));

				//Add the created dns query to our list
				preparedQueries.add(new SdkStore.DialerState(messageHeader,preparedQuery,apQueryList,new ArrayList<>(shortApRequestList),cnNetworkList,new ArrayList<>(consumedCnNetworks)));
				// delete the consumed network requests. need to create new object to prevent
				// modifying the entries in preparedQuery
				consumedCnNetworks.clear();

				// With 40 APs and len 15, the chunks are 0–15, 15–30 and 30–40.
				i = i + len;

				// The stored DialerState keeps the previous PreparedQuery, so the next query needs
				// a new object.
				preparedQuery = new PreparedQuery();
			}
			else if (errorCode == 1)
			{
				Logger2.e(TAG, "Invalid input.... ", errorCode);
				break;
			}
			else if (errorCode == 2)
			{
				// A single AP that still fails while cellular data is attached is retried with the
				// cellular networks removed.
				if(len == 1 && cnNetworkList.length > 0)
				{
					consumedCnNetworks.clear();
					Logger2.v(TAG, String.format("Query length not within %d, removing cellular network", MAX_QUERY_LENGTH));
				}
				else
				{
					divider = divider + 1;
					Logger2.v(TAG, String.format("Query length not within %d, dividing the ssidlist into %d", MAX_QUERY_LENGTH, divider));
					// With 40 APs, divider 2 gives len 20, which the cap turns back into 15, so
					// the same chunk is tried again; divider 3 then gives 13.
					len = size / divider;	// dividing list further
					if (len == 0)
					{
						Logger2.e(TAG, "Cannot form query, ssid's length reached zero.... ", errorCode);
						// Every prepared query is dropped, so a partial set is never returned.
						preparedQueries.clear();
						break;
					}
				}
			}
			else
			{
				Logger2.e(TAG, "Unknown error occurred.... ", errorCode);
				break;
			}
		}
		return preparedQueries;
	}

	/**
	 * Builds one AccessPoint per request, in list order, copying the SSID, the open flag and up to
	 * 18 BSSIDs.
	 */
	private AccessPoint[] buildAccessPoints(List<ApRequest> apRequestList)
	{
		AccessPoint[] apQueryList = new AccessPoint[apRequestList.size()];
		int i = 0;

		for(ApRequest apRequest : apRequestList)
		{
			final AccessPoint accessPoint  = new AccessPoint();

			accessPoint.setSSID(apRequest.ssid);

			//Populate BSSID list, at most 18 per AP
			int nBssids = 0;
			ArrayList<BSSID> bssidList = new ArrayList<>(accessPoint.bssidCount);

			for(String bssid : apRequest.bssids)
			{
				bssidList.add(new BSSID(bssid));

				// Stops after the 18th BSSID; any further BSSIDs of that AP are left out.
				if(++nBssids >= 18)
					break;
			}

			accessPoint.setBssidList(bssidList);

			accessPoint.isOpen = apRequest.isOpen;

			apQueryList[i++] = accessPoint;
		}
		return apQueryList;
	}

	/**
	 * Maps each cellular request, in order, to a CellularNetwork holding its country, network,
	 * area, cell, system, network-ID and base-station codes.
	 */
	private CellularNetwork[] buildCellularNetworks(ArrayList<CnRequest> cnRequestList)
	{
		int i = 0;
		int listSize = cnRequestList.size();

		CellularNetwork[] cnNetworkList = new CellularNetwork[listSize];

		for(; i < listSize; i++)
		{
			CnRequest cnRequest = cnRequestList.get(i);
			CellularInfo cnInfo = cnRequest.getCellularNetwork();
			CellularNetwork cellularNetwork = new CellularNetwork(cnInfo.getMobileCountryCode(), cnInfo.getMobileNetworkCode(),
			        cnInfo.getLocationAreaCode(), cnInfo.getCellId(), cnInfo.getSystemId(), cnInfo.getNetworkId(), cnInfo.getBaseStationId());

			cnNetworkList[i] = cellularNetwork;
		}

		return cnNetworkList;
	}

	private String getClientId()
	{
		return ActivationState.getInstance(DnsHandler.context).getClientID();
	}

	private ThemisKeyPair getThemisKey2()
	{
		return ActivationState.getInstance(context).getThemisKey();
	}

	/**
	 * Returns true only when at least one query was built and sendDnsQuery returned true; every
	 * early exit returns false.
	 */
	public boolean processNewNetworks(ThemisPendingResults pendingResults, ResponseProcessor dnsSenderState)
	{
		boolean apQuerySent = false;

		//Get the suffix and the profile-id
		DirectoryManager manager = DirectoryManager.getInstance(DnsHandler.context);
		String suffix = manager.getKronosDnsHostNameSuffix();
		String policyVersion = manager.getProfileID() + ".V" + manager.getProfileVersion();

		String clientId = getClientId();

		Logger2.d(TAG, "Dialer ID for DNS = ",clientId);

		// Both values come from DirectoryManager; the request is dropped when either is null or
		// empty.
		if(StringUtils.isNullOrEmpty(suffix) || StringUtils.isNullOrEmpty(policyVersion))
		{
			Logger2.e(TAG,"Suffix or profileIdVersion is null or empty, cant process...");
			return false;
		}

		// With no stored key pair this starts the key exchange and returns without querying,
		// because buildMessageHeader would have nothing to put in the header.
		if(ActivationState.getInstance(context).getThemisKey() == null)
		{
			Logger2.i(TAG, "Themis key not present.... initiating key exchange.");
			ThemisEcdhKeyExchanger ecdhKeyExchanger = ThemisEcdhKeyExchanger.getInstance(context);
			ecdhKeyExchanger.initiateKeyExchange();

			return false;
		}

		// Stays null when the pending results have no location, and is passed to the native
		// builder as null.
		LocationInfo locationInfo = null;

		Location location = pendingResults.getLocation();

		if (location != null)
		{
			locationInfo = new LocationInfo();
			locationInfo.Latitude = location.getLatitude();
			locationInfo.Longitude = location.getLongitude();
		}
		else
		{
			Logger2.i(TAG, "Location not known...");
		}

		List<SdkStore.DialerState> preparedQueries = buildPreparedQueries(pendingResults.getPendingAPRequestList(), pendingResults.getPendingCNRequestList(),
																	suffix, policyVersion, clientId, locationInfo);

		if(preparedQueries.size() > 0)
		{
			apQuerySent = queryManager.sendDnsQuery(preparedQueries, dnsSenderState);
		}
		else
		{
			// No queries were built, for example when there are no APs or a chunk shrank to zero,
			// so completion is reported here with 0.
			dnsSenderState.listener.onResponseProcessingCompleted(pendingResults,0);
		}

		return apQuerySent;
	}
}
