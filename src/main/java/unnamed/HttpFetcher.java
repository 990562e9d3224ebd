package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

/**
 * Sends a URL as a form POST, or answers from the cache. Progress goes to listener.onInt, the
 * result to onObject and failures to onError.
 */
public final class HttpFetcher implements Runnable
{
	private boolean secure;
	private HttpConnection connection = null;
	private InputStream input = null;
	private OutputStream output = null;
	
	/**
	 * The flag is static and shared by all fetchers. run() clears it at start, so a cancel affects
	 * only the request in flight.
	 */
	public static boolean cancelled = false;
	Timer timeoutTimer;
	private String url;
	private NetworkItem handler = null;
	private ResultCallback listener;

	public HttpFetcher()
	{
	}

	public HttpFetcher(boolean secure)
	{
		this.secure = secure;
	}
	
	/**
	 * Any Throwable is swallowed, including the one raised when no timer has been set.
	 */
	private void stopTimeout()
	{
		try
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		catch (Throwable t)
		{
		}
	}

	private void setProgress(int progress)
	{
		// Progress is capped at 100. run() sends -1 first to signal a new request.
		if (progress > 100)
			progress = 100;

		listener.onInt(progress);

		Application.repaintIfStale();
	}

	/**
	 * Each stream is nulled after closing, so a second call does nothing. This happens after
	 * handleError, when finally closes again.
	 */
	synchronized void closeConnections()
	{
		try
		{
			stopTimeout();
			Application.endRepaint();

			if (input != null)
			{
				input.close();
				input = null;
			}

			if (output != null)
			{
				output.close();
				output = null;
			}

			input = null;

			if (connection != null)
			{
				connection.close();
				connection = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void throwIfCancelled() throws InterruptedIOException
	{
		if (cancelled)
		{
			// The user wants to cancel this operation, so we won't waste anymore time here.
			try
			{
				// Turn off the timeout timer and throw the exception to exit the data method.
				timeoutTimer.cancel();
			}
			catch (Throwable t)
			{
			}

			throw new InterruptedIOException("Cancelled");
		}
	}

	private void handleError(Exception e)
	{
		closeConnections();
		listener.onError(e);
	}

	public final void run()
	{
		listener.onInt(-1);
		cancelled = false;

		// LrsRecord loads do not show the cancel menu.
		if (!(handler instanceof LrsRecord))
			CommandCanvas.showCancelMenu();

		String postData = url;

		try
		{
			throwIfCancelled();

			String baseUrl = postData;
			int qIndex = postData.indexOf("?");

			if (qIndex != -1)
			{
				baseUrl = url.substring(0, qIndex);
				postData = url.substring(qIndex + 1);
			}
			else
			{
				postData = "";
			}

			String openUrl = baseUrl + "?app=j2me40&code=4.1&site=examplecarrier&par=" + Application.carrierDeviceId;

			setProgress(20);

			if (secure)
			{
				// Create the connection instance:
				connection = (HttpsConnection) Connector.open(openUrl, Connector.READ_WRITE);
			}
			else
			{
				// Create the connection instance:
				connection = (HttpConnection) Connector.open(openUrl, Connector.READ_WRITE);

				// Once the connection is open, start the timeout timer.
				new TimeoutTask(this, null).schedule();
			}

			// Specify request method: POST
			connection.setRequestMethod("POST");

			// Add the Content-Type request HEADER
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Get the length of this content:
			connection.setRequestProperty("Content-Length", "" + postData.length());

			// Open an output stream so that other parameters can be passed:
			output = connection.openOutputStream();
			throwIfCancelled();
			setProgress(30); // Connection made
			// Write the parameters to the request body:
			output.write(postData.getBytes(), 0, postData.length());

			int responseCode;
			
			if (Application.motoFix)
			{
				// On this flag the blocking getResponseCode call is bracketed by repaint begin and
				// end.
				Application.beginRepaint();
				responseCode = connection.getResponseCode();
				Application.endRepaint();
			}
			else
			{
				responseCode = connection.getResponseCode();
			}
			
			// Secure connections start the timeout timer only once the response has arrived.
			if (secure)
			{
				new TimeoutTask(this, null).schedule();
			}

			Object item;
			
			// A non-null item from the response code alone skips reading the body.
			if ((item = handler.getItem(responseCode)) == null)
			{
				setProgress(40); // Data started.
				input = connection.openInputStream();

				setProgress(80);

				throwIfCancelled();

				// Parse the results from the server:
				long length = -1;

				try
				{
					// A missing header gives parseLong(null), which throws NumberFormatException,
					// so length stays -1.
					length = Long.parseLong(connection.getHeaderField("Content-Length"));
				}
				catch (NumberFormatException nfe)
				{
				}

				item = handler.parse(input, length, listener, connection, this);
			}
			
			Application.repaintIfStale();

			stopTimeout();
			setProgress(100);

			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException iexn)
			{
			}

			if (item != null)
			{
				System.out.println("b4 cacheset");
				// The key is the escaped url from load(), the same key getCached is given.
				CacheManager.putCached(url, (NetworkItem) item);
				System.out.println("after cacheset");
				throwIfCancelled();
				listener.onObject(item);
				Application.repaintIfStale();
			}

			throwIfCancelled();
		}
		catch (SecurityException se)
		{
			// The ActionScreen registers itself as the next page in its constructor.
			new ActionScreen(Application.currentPage, "You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone’s option menu to allow network access for application to run.", ActionScreen.NO_NETWORK);
		}
		catch (InterruptedIOException iioex)
		{
			// A user cancel is not reported as an error.
			if (!"Cancelled".equals(iioex.getMessage()))
				handleError(iioex);
		}
		catch (IOException ioexn)
		{
			// Handle the specific IO error here.
			handleError(ioexn);
		}
		catch (Exception ex)
		{
			// Handle any other exception here.
			handleError(ex);
		}
		finally
		{
			closeConnections();
		}

		// 100 is reported on every path, including errors and cancel.
		setProgress(100);
	}

	public final void load(String url, NetworkItem handler, ResultCallback listener)
	{
		this.url = url;
		this.handler = handler;
		this.listener = listener;

		int colonIndex;

		// Escape the first colon after the scheme.
		if ((colonIndex = this.url.indexOf(':', secure?6:5)) != -1)
		{
			String protocol = this.url.substring(0, colonIndex);
			protocol += "%3A";
			this.url = protocol + this.url.substring(colonIndex + 1);
		}

		try
		{
			NetworkItem cached;
			// A cache hit calls the listener on the caller's thread and unlocks an open
			// ProgressScreen. A miss is queued to the task thread.
			if ((cached = CacheManager.getCached(this.url)) != null)
			{
				// If this box is already open, close it!
				if (Application.currentPage instanceof ProgressScreen)
					((ProgressScreen)Application.currentPage).setLocked(false);
				
				this.listener.onObject(cached);
			}
			else
			{
				// Queue it up!
				Application.taskThread.post(this);
			}
		}
		catch (Exception ex)
		{
			handleError(ex);
		}
	}
}
