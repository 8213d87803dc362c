/*
 * Carries the core's HTTP requests over HttpURLConnection. Execute starts one AsyncTask per
 * request on the shared thread pool. doInBackground builds the URL with its query parameters,
 * sends the method, headers and body, and turns the reply into an HttpProviderResponse.
 * onPostExecute then hands that response to the handler on the main thread. Exceptions never reach
 * the handler; they become a response with an empty body.
 */
package com.ralverio.evolution.driveclub.android.core_spi;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alvilia.driveclub.mobile_core.HttpProvider;
import net.alvilia.driveclub.mobile_core.HttpProviderHandler;
import net.alvilia.driveclub.mobile_core.HttpProviderRequest;
import net.alvilia.driveclub.mobile_core.HttpProviderResponse;

public class HttpProviderImpl extends HttpProvider {

	private static final String TAG = "HttpProviderImpl";
	/**
	 * Both limits are in milliseconds. Exceeding either throws a timeout exception inside
	 * doInBackground, which then takes the catch branch.
	 */
	private static final int CONNECTION_TIMEOUT  = 7000;
	private static final int READ_TIMEOUT = 7000;
	
	@Override
	public void execute(HttpProviderRequest request, HttpProviderHandler handler) {
		
		// THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing on AsyncTask's
		// default serial executor.
		new ExecuteRequestTask(handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	private class ExecuteRequestTask extends AsyncTask<HttpProviderRequest, Void, HttpProviderResponse> {
		
		private HttpProviderHandler handler;
		
		public ExecuteRequestTask(HttpProviderHandler handler) {
			
			this.handler = handler;
		}
		
		// ---------------------------------------------------------------------- //
		// Handle one and only one request as its an asynctask.
		// ---------------------------------------------------------------------- //
		@Override
		protected HttpProviderResponse doInBackground(HttpProviderRequest... params) {

			HttpProviderResponse response = null;
			
		    assert(params.length == 1);

		    HttpProviderRequest request = params[0];
		    HttpURLConnection urlConnection = null;
		    
			try {
				// Add any query parameters to the url.
				Uri.Builder uriBuilder = Uri.parse(request.getUrl()).buildUpon();
				Map<String, String>queryParams = request.getQueryParams();
				
				if (queryParams != null) {
					for (String name : queryParams.keySet()) {
						
						String value = queryParams.get(name);
						
						// A null value is sent as an empty one, so {"q": null} appends "q=" to the
						// URL. Uri.Builder encodes both names and values.
						if (value == null) {
							
							value = "";
						}
						
						uriBuilder.appendQueryParameter(name, value);
					}
				}
				
				URL url = new URL(uriBuilder.build().toString());
				urlConnection = (HttpURLConnection) url.openConnection();

				// Set timeouts.
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			    urlConnection.setReadTimeout(READ_TIMEOUT);	      
				
			    // Assign the request method.
		    	urlConnection.setRequestMethod(request.getMethod());
		    	
		    	// Add any headers.
				Map<String, String> headers = request.getHeaders();
				
		    	for (HashMap.Entry<String, String> entry : headers.entrySet()) {

			        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			    }

				// Write the body.
		    	byte[] body = request.getBody();
		    	
		    	// An empty body opens no output stream. Otherwise fixed-length mode sets
		    	// Content-Length to body.length and streams the bytes without holding them inside
		    	// the connection.
		    	if (body.length > 0) {

		    		// Don't allow default solution Java tries to do.
		    		urlConnection.setDoOutput(true);
		    		urlConnection.setFixedLengthStreamingMode(body.length);
			        OutputStream out = urlConnection.getOutputStream();
			        writeStream(body, out);
		    	}
				
			    // Execute the request.
				short code = (short)urlConnection.getResponseCode();
				urlConnection.getResponseMessage();
			    
				// Parse the headers.
				HashMap<String, String> responseHeaders = new HashMap<String, String>();
				
				if (responseHeaders != null) {

					// Only the first value of each header is kept, so two Set-Cookie lines keep
					// just the first. The null-keyed entry, which HttpURLConnection uses for the
					// status line, is skipped.
					for (Map.Entry<String, List<String>> headerEntry : urlConnection.getHeaderFields().entrySet()) {
					
						String headerkey = headerEntry.getKey();
						
						if (headerkey != null) {
							
							List<String> values = headerEntry.getValue();
							
							if (values != null) {
								
								if (values.size() > 0) {
				
									responseHeaders.put(headerkey, values.get(0));
								}
							}
						}
					}
				}
				
				// Extract the body.
				byte[] responseBody = readStream(urlConnection.getInputStream());
				String responseBodyString = new String(responseBody, "UTF-8");
				// The true flag marks a reply whose body was read. For statuses of 400 and above
				// getInputStream throws, so those replies end in the catch branch instead.
				response = new HttpProviderResponse(code, responseHeaders, responseBody, true);

			} catch (Exception e) {
				
				e.printStackTrace();

				// -1 stands for no status. If a status did arrive, as in a 404, getResponseCode
				// returns it, and the response carries 404, empty headers and body, and a true
				// flag.
				short code = -1;
			    
				try {
				    
				    if (urlConnection != null) {
				    	
				    	code = (short)urlConnection.getResponseCode();
				    }
				} catch (IOException e2) {
				}
			    
			    response = new HttpProviderResponse(code, new HashMap<String, String>(), new byte[0], code != -1);

			} finally {

				if(urlConnection != null) {
				
			        // Runs on both paths, after the body has been read or the failure has been
			        // handled.
			        urlConnection.disconnect();
			    }
			}

			return response;
		}

		// ---------------------------------------------------------------------- //
		// Posts the response back to the supplied handler.
		// ---------------------------------------------------------------------- //
		@Override
        protected void onPostExecute(HttpProviderResponse response) {
		
			// Runs on the main thread, so the handler may touch UI state.
			handler.onResponse(response);
	    }
		
		// ---------------------------------------------------------------------- //
		// Writes a byte array to an output stream.
		// ---------------------------------------------------------------------- //
		private void writeStream(byte[] bytes, OutputStream outputStream) throws IOException {

			OutputStream bout = new BufferedOutputStream(outputStream);
			bout.write(bytes);
			bout.flush();
		}

		// ---------------------------------------------------------------------- //
		// Reads an input stream into a byte array.
		// ---------------------------------------------------------------------- //
		private byte[] readStream(InputStream inputStream) throws IOException {

			byte[] buffer = new byte[256];
			InputStream bin = new BufferedInputStream(inputStream);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int bytesRead = bin.read(buffer);

			// The loop stops at end of stream, where read returns -1. The 256-byte buffer only
			// sets the chunk size and does not limit the body.
			while (bytesRead > 0) {

			    baos.write(buffer, 0, bytesRead);
				bytesRead = bin.read(buffer);
			}

			return baos.toByteArray();
		}
    }
}
