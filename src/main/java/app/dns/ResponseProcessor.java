package app.dns;

import android.content.Context;

import app.themis.ThemisExchangeManager;
import app.themis.ThemisPendingResults;

/**
 * The state of one round of Themis DNS queries: the exchange manager the answers belong to and the
 * listener told when the round is over.
 */
public class ResponseProcessor
{
	/**
	 * Told when the answers of a round have been processed (or none were asked for), with the
	 * pending results and an error code.
	 */
	public interface ResponseProcessingListener
	{
		void onResponseProcessingCompleted(ThemisPendingResults results, int errorCode);
	}

	final Context context;
	final ThemisExchangeManager exchangeManager;
	public final ResponseProcessingListener listener;

	public ResponseProcessor(Context context, ThemisExchangeManager exchangeManager, ResponseProcessingListener listener)
	{
		this.context = context;
		this.exchangeManager = exchangeManager;
		this.listener = listener;
	}
}
