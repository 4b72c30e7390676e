/*
 * Checks for and downloads a newer app package. update reads the base URL from the XML setup and
 * starts an AsyncTask that fetches version.txt, looks for a line "appversion=<value>", and
 * compares that value with the installed versionName. When they differ it downloads GTaxiAlpha.apk
 * into the Download folder of external storage and reports true; equal versions, no appversion
 * line or any failure report false. The callback brackets the work through preExecute and
 * postExecute, and cancelTask reaches only the most recently started task.
 */
package com.quavedor.communication;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.setup.XmlSetupReader;
import com.quavedor.util.RestCallback;
import com.quavedor.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class Downloader {

	private RestTemplate restTemplate;
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static int MAX_TIMEOUT = 20000;

	public static Downloader _instance = new Downloader();

	private Downloader() {

	}

	/**
	 * Static, so starting another update replaces this reference and cancelTask can then reach
	 * only the newest task.
	 */
	private static AsyncTask<Void, Void, Boolean> currentTask = null;

	 public void update(RestCallback c) throws IOException {
       
		String url = XmlSetupReader.getInstance().setupinf.getUpdate();
       
		currentTask = new DownloadAPK(url, c);
		currentTask.execute();
	}

   	public boolean checkUpdateAvailable(){
    	return true;
    }
    
    
	/**
	 * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so callback.postExecute
	 * does not run after this.
	 */
	public void cancelTask() {
		if (currentTask != null) {
			currentTask.cancel(true);
		}

	}

	/**
	 * Download APK Demo
	 * 
	 * 
	 */
	private class DownloadAPK extends AsyncTask<Void, Void, Boolean> {

		private final String url;

		private final RestCallback callback;

		public DownloadAPK(String u, RestCallback c) {
			url = u;
			callback = c;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();

			httpComponentsClientHttpRequestFactory.setReadTimeout(MAX_TIMEOUT);
			httpComponentsClientHttpRequestFactory
					.setConnectTimeout(MAX_TIMEOUT);

			restTemplate = new RestTemplate(httpComponentsClientHttpRequestFactory);

			String urlVersion = url + "/version.txt";
			String urlApk = url + "/GTaxiAlpha.apk";

			// Adds a converter for raw byte bodies so getForObject can return byte[] for both the
			// version file and the APK.
			ByteArrayHttpMessageConverter byteMsgConverter = new ByteArrayHttpMessageConverter();
			List<HttpMessageConverter<?>> mc = restTemplate.getMessageConverters();
			mc.add(byteMsgConverter);
			restTemplate.setMessageConverters(mc);
			
			ByteArrayInputStream versionStream = null;
			BufferedReader buff = null;
			try {

				byte[] versionArray = restTemplate.getForObject(urlVersion,
						byte[].class);
				versionStream = new ByteArrayInputStream(versionArray);

				buff = new BufferedReader(new InputStreamReader(versionStream));

				String line = "";
				while ((line = buff.readLine()) != null) {
					Log.i("fileApk", line);

					// Only the first appversion line decides the result: "appversion=1.2" against
					// an installed "1.1" downloads, while "appversion=1.1" returns false at once.
					// A line "appversion=" with no value splits to one element, and the resulting
					// index exception is caught below as false.
					String[] versionArr = line.split("=");
					if ("appversion".equals(versionArr[0])) {
						String versionNumber = versionArr[1];
						String versionNumberLocal = GTaxiApp._instance.getInfo().versionName;
						if (!versionNumber.equals(versionNumberLocal)) {
							FileOutputStream apkOut = null;
							try {
								byte[] apkfile = restTemplate.getForObject(urlApk,
										byte[].class);
								// Any earlier GTaxiAlpha.apk in that folder is deleted before the
								// new bytes are written.
								String PATH = Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/Download/";
								File file = new File(PATH);
								file.mkdirs();
								File outputFile = new File(file, "GTaxiAlpha.apk");
								if (outputFile.exists()) {
									outputFile.delete();
								}
								Log.i("fileApk", apkfile.toString());
								apkOut = new FileOutputStream(outputFile);
								apkOut.write(apkfile);
								// The finally block closes apkOut before this true reaches
								// onPostExecute.
								return true;
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							} finally {
								Utils.close(apkOut);
							}
						} else {
							return false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				
				// Runs on every exit path, including the early returns inside the loop.
				Utils.close(versionStream, buff);
			}

			// no appversion line: no update
			return false;
		}

		@Override
		protected void onPreExecute() {
			callback.preExecute();
		}

		/**
		 * Runs on the main thread with the result of doInBackground.
		 */
		@Override
		protected void onPostExecute(Boolean response) {
			callback.postExecute(response);
		}
	}

	

}
