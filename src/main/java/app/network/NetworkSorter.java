package app.network;

import app.device.Logger2;
import app.wifi.manager.WifiNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Network comparison rules:
 * --------------------------
 * 
 * 1. two identified networks :
 *    - compare: best Themis predicted success, higher first
 *      
 * 2. one identified network, one non-identified network :
 *    - identified network needs to be sorted first.
 *     
 * 3. all others, and identified networks with equal predicted success :
 *    - compare: scores, higher first
 */
class NetworkSorter
{
	private Comparator<WifiNetwork> comparator;
	
	NetworkSorter()
	{
		comparator = new NetworkComparator();
	}
	
	/**
	 * compares two networks
	 * the higher scored network must appear first
	 */
	private int compareByScore(WifiNetwork network1, WifiNetwork network2)
	{
		// higher score first.
		int score1 = network1.score;
		int score2 = network2.score;
		if(score1<score2) { return 1; }
		if(score1==score2) { return 0; }
		return -1;
	}
	
	/**
	 * sort with a comparator
	 * @param list
	 */
	// if the comparator breaks its contract, sort() throws; the error is only logged
	void sort(ArrayList<WifiNetwork> list)
	{
		try
		{
			// this sort is a mergesort
			Collections.sort(list, comparator);
		} 
		catch (IllegalArgumentException e)
		{
			Logger2.e("SMC.NetworkSorter", e.getMessage());
		}
	}

	/**
	 * When two identified networks have equal predicted success, the if-block falls through and
	 * they are ordered by score.
	 */
	private class NetworkComparator
	    implements Comparator<WifiNetwork>
	{
		@Override
		public int compare(WifiNetwork network1, WifiNetwork network2)
		{
			if(network1.isIpassIdentifiedNetwork() && network2.isIpassIdentifiedNetwork())
			{
				if(network1.getBestThemisPredictedSuccess() < network2.getBestThemisPredictedSuccess() )
				{
					return 1;   	
				}
				if(network1.getBestThemisPredictedSuccess() > network2.getBestThemisPredictedSuccess() )
				{
					return -1;
				}
			}
			else if(network1.isIpassIdentifiedNetwork() && !network2.isIpassIdentifiedNetwork())
			{
				return -1;
			}
			else if(!network1.isIpassIdentifiedNetwork() && network2.isIpassIdentifiedNetwork())
			{
				return 1;
			}
			
			return compareByScore(network1, network2);			// for all others we depend on score
		}
	}
	
}
