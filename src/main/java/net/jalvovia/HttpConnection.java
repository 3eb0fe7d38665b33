/*
 * Implements the Connection contract by delegating to a java.net.URLConnection that is opened in
 * the constructor but not yet connected. Calls that exist only for HTTP check for
 * HttpURLConnection and fall back to 0 or false otherwise. HttpConnectionFactory builds a new
 * instance for each URL handed to it.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpConnection implements Connection {

	public static class ConnectionOptions {
	}
	/**
	 * @throws IOException if URL is invalid.
	 */
	public HttpConnection(String url, ConnectionOptions options) throws IOException {
		// An invalid URL throws MalformedURLException, which is an IOException.
		this(new URL(url), options);
	}

	public HttpConnection(URL url, ConnectionOptions options) throws IOException {
		// openConnection does not connect, so headers and the method must be set before execute or
		// openInputStream.
		this.connection = url.openConnection();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return connection.getHeaderFields();
	}

	@Override
	public boolean supportsRange(String url, long currentContentLength) {
		// Always false, so callers never see range support from this class.
		return false;
	}

	@Override
	public int getResponseCode() throws IOException {
		if (connection instanceof HttpURLConnection) {
			return ((HttpURLConnection) connection).getResponseCode();
		} else {
			// A non-HTTP scheme such as file: reports 0, meaning the code is unknown.
			return 0;
		}
	}

	@Override
	public void addRequestProperty(String key, String value) {
		connection.addRequestProperty(key, value);
	}

	@Override
	public void execute() throws IOException {
		// connect does nothing on a connection that is already open.
		connection.connect();
	}

	@Override
	public String getHeaderField(String name) {
		return connection.getHeaderField(name);
	}

	@Override
	public void close() {
		try {
			// Any IOException is swallowed so close never throws. getInputStream may connect
			// first if the connection is not yet open.
			connection.getInputStream().close();
		} catch (IOException e) {
			// an error status (such as 404 or 500) throws here: disconnect closes its error stream and socket
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	@Override
	public boolean setRequestMethod(String method) throws ProtocolException {
		if (connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).setRequestMethod(method);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return connection.getRequestProperties();
	}

	/**
	 * The single underlying connection that every method above reads or drives.
	 */
	public URLConnection connection;

	public static class HttpConnectionFactory implements f5.ConnectionHelper.ConnectionFactory {

		public ConnectionOptions options;

		public HttpConnectionFactory() {
			this(null);
		}

		public HttpConnectionFactory(ConnectionOptions options) {
			super();
		}

		@Override
		public Connection create(String url) throws IOException {
			// Each call opens a new URLConnection; nothing is shared between the connections it
			// returns.
			return new HttpConnection(url,options);
		}
	}
}
