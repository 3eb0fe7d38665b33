package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/**
 * A convenience interface for connections between the client and the server.
 * <p>
 * A Connection connects to a server, executes requests, and reads response headers.
 * It can return an InputStream to read the response body.
 */
public interface Connection {
	/**
	 * Open an input stream to read from the body of the response.
	 * @return A stream ready to be read.
	 */
	InputStream openInputStream() throws IOException;
	
	/**
	 * Returns a Map mapping header keys to a List of header field values of the response.
	 *
	 * @return A Map of the header fields.
	 */
	Map<String, List<String>> getHeaderFields();

	/**
	 * Returns true if the server supports range requests.
	 *
	 * @param url The requested resource.
	 * @param currentContentLength The length of the resource known at this present moment.
	 * @return true if the server supports range requests on that resource, false otherwise.
	 */
	boolean supportsRange(String url, long currentContentLength);

	/** return 0 if not known **/
	int getResponseCode() throws IOException;

	/**
	 * Adds a general request property specified by a key-value pair.
	 *
	 * @param key the header key
	 * @param value the header value.
	 */
	void addRequestProperty(String key, String value);

	/**
	 * connect immediately.
	 */
	void execute() throws IOException;

	/**
	 * Return a header value of the response.
	 * @param name The name of a header field.
	 * @return The field value.
	 */
	String getHeaderField(String name);

	/**
	 * Close the input stream of the response.
	 */
	void close();

	/**
	 * Sets the request method. Returns true if it has been set, false if the connection
	 * does not support setting it.
	 */
	boolean setRequestMethod(String method) throws ProtocolException;

	/**
	 * Returns a Map mapping keys to list of values of the request properties.
	 * @return A map of keys to list of values.
	 */
	Map<String, List<String>> getRequestProperties();
}
