package com.ralverio.evolution.driveclub.android.core_spi;

import android.os.AsyncTask;
import android.util.Log;

import com.ralverio.evolution.driveclub.android.DCApplicationController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import net.alvilia.driveclub.mobile_core.HttpProvider;
import net.alvilia.driveclub.mobile_core.HttpProviderHandler;
import net.alvilia.driveclub.mobile_core.HttpProviderRequest;
import net.alvilia.driveclub.mobile_core.HttpProviderResponse;

/**
 * Trusts only the CA certificate bundled as an app asset, not the system trust store. Query
 * parameters, method and timeouts from the request are not applied, so connection defaults hold;
 * enabling output switches the default method to POST.
 */
public class HttpProviderImplSSH extends HttpProvider {

	@Override
	public void execute(HttpProviderRequest request, HttpProviderHandler handler) {

		System.out.println("execute: " + request);
		// execute() uses AsyncTask's serial executor, so these requests run one after another.
		new ExecuteRequestTask(handler).execute(request);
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
		    HttpsURLConnection urlConnection = null;
		    
			try {
				
		        CertificateFactory cf = CertificateFactory.getInstance("X.509");
		        // DCApplicationController.application must already be set before any request runs.
		        InputStream caInput = new BufferedInputStream(DCApplicationController.application.getAssets().open("SCEE_CA.cer"));
		        Certificate ca;
		        
	            ca = cf.generateCertificate(caInput);

		        // Create a KeyStore containing our trusted CAs
		        String keyStoreType = KeyStore.getDefaultType();
		        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		        // Loading with null creates an empty store, so the bundled CA is its only trusted
		        // entry.
		        keyStore.load(null, null);
		        keyStore.setCertificateEntry("ca", ca);

		        // Create a TrustManager that trusts the CAs in our KeyStore
		        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		        // Server chains that do not end at that CA fail the handshake with an IOException,
		        // handled below.
		        tmf.init(keyStore);

		        // Create an SSLContext that uses our TrustManager
		        SSLContext context = SSLContext.getInstance("TLS");
		        // Null key managers mean no client certificate is offered; null SecureRandom uses
		        // the default source.
		        context.init(null, tmf.getTrustManagers(), null);

		        // We need to pass the sslContext to our URL connection for the handshake

				// Create the request.
				URL url = new URL(request.getUrl());
				
				Log.e("HttpProviderImpl", "url: " + request.getUrl());
				// The cast requires an https URL.
				urlConnection = (HttpsURLConnection) url.openConnection();
		        // The custom trust applies to this connection only; the default socket factory is
		        // left unchanged.
		        urlConnection.setSSLSocketFactory(context.getSocketFactory());

				// Add any headers.
				Map<String, String> headers = request.getHeaders();
				
		    	for (HashMap.Entry<String, String> entry : headers.entrySet()) {

			        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			    }
				
				// Get the body.
		    	byte[] body = request.getBody();
		    	
		    	if (body.length > 0) {

		    		// Don't allow default solution Java tries to do.
		    		urlConnection.setDoOutput(true);
		    		// Sets Content-Length to body.length; it must come before getOutputStream().
		    		urlConnection.setFixedLengthStreamingMode(body.length);
			        OutputStream out = urlConnection.getOutputStream();
			        writeStream(body, out);
		    	}
				
			    // Execute the request.
				short code = (short)urlConnection.getResponseCode();
			    
				// Parse the headers.
				HashMap<String, String> responseHeaders = new HashMap<String, String>();
				
				if (responseHeaders != null) {

					for (Map.Entry<String, List<String>> headerEntry : urlConnection.getHeaderFields().entrySet()) {
					
						String headerkey = headerEntry.getKey();
						
						if (headerkey != null) {
							
							List<String> values = headerEntry.getValue();
							
							if (values != null) {
								
								if (values.size() > 0) {
				
									// Only the first value of each header is kept; the null key
									// holds the status line and is skipped.
									responseHeaders.put(headerkey, values.get(0));
								}
							}
						}
					}
				}
				
				// Extract the body.
			    byte[] responseBody = readStream(urlConnection.getInputStream());
				// Reached only when the body could be read. Error statuses make getInputStream()
				// throw and land in the IOException branch, which reports the status it got.
				response = new HttpProviderResponse(code, responseHeaders, responseBody, true);

			} catch (MalformedURLException e) {
				
				e.printStackTrace();
			    // A failure without a status gives status 0, empty headers and body, and a false
			    // flag, unlike the -1 used by HttpProviderImpl.
			    response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);

			} catch (IOException e) {
				
				e.printStackTrace();
				// 0 means no status was received; an error status is reported with a true flag.
				short code = 0;
				try {
				    if (urlConnection != null) {
				    	code = (short)urlConnection.getResponseCode();
				    }
				} catch (IOException e2) {
				}
			    response = new HttpProviderResponse(code, new HashMap<String, String>(), new byte[0], code > 0);

			} catch (CertificateException e) {
				
				e.printStackTrace();
			    response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);

			} catch (KeyStoreException e) {
				
				e.printStackTrace();
			    response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);

			} catch (NoSuchAlgorithmException e) {
				
				e.printStackTrace();
			    response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);

			} catch (KeyManagementException e) {
				
				e.printStackTrace();
			    response = new HttpProviderResponse((short)0, new HashMap<String, String>(), new byte[0], false);

			} finally {
				
				if(urlConnection != null) {
				
			        // Runs on every path, after the body has been read.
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
		
			// Runs on the main thread.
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
		private byte[] readStream(InputStream is) throws IOException {

			byte[] buffer = new byte[256];
			InputStream bin = new BufferedInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int bytesRead = bin.read(buffer);

			while (bytesRead > 0) {

			    baos.write(buffer, 0, bytesRead);
				bytesRead = bin.read(buffer);
			}

			return baos.toByteArray();
		}
    }
}
