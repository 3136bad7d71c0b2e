/*
 * Runs a pool of worker threads that take queued HTTP requests from a shared list kept sorted by
 * priority, run them through a per-thread Apache HttpClient, and report each outcome to the
 * request's listener. Callers enqueue through issueRequestEntry, which builds SimpleRequest
 * entries, adds them to mPendingRequests, sorts the list and wakes waiting workers, who poll it
 * under the ServiceClient monitor. After execution, onRequestFinished or onRequestFailed starts a
 * short-lived thread that reads the body into the entry (unwrapping gzip), sets statusCode, logs a
 * trace when DLog.isLog is on and calls onHttpComplete. destory clears mRunning so workers leave
 * their loop and shut down their clients, and getInstance then builds a fresh instance.
 */
package com.oblalor.android.lib.net;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ServiceClient {
	
	private final static String TAG = "ServiceClient";
	
	/**
	 * The constructor starts this many workers, so up to twelve requests per instance are in
	 * flight at once.
	 */
	private final static int WORKER_THREAD_NUM = 12;
	
	/**
	 * getInstance replaces this once it is null or stopped, and destory nulls it.
	 */
	private static ServiceClient sInstance;
	/**
	 * Once false, each worker leaves its loop after its current request, or within one 3-second
	 * wait, and then shuts down its client.
	 */
	private boolean mRunning = true;
	/**
	 * One worker. Its httpClient and timing fields belong to this thread alone, and they are
	 * copied into finals before each completion thread starts, so the next request cannot
	 * overwrite them mid-report.
	 */
	class ThreadSend extends Thread {
		
		private RequestEntry mRequestEntry;
		private long mConnectionStartTime; // 链接开始时间，非发送开始时间
		private long mResponseGotTime; // 链接返回时间
		/**
		 * Set only when profiling adds a SeqID header, so otherwise it keeps whatever an earlier
		 * request set, or null.
		 */
		private String mSeqid;
		/**
		 * Created lazily on this worker's first request and replaced after an IOException or a 304
		 * response.
		 */
		private DefaultHttpClient httpClient;
		ThreadSafeClientConnManager ccm = null;
		@Override
		public void run() {
			while (mRunning) {
				// Cleared on each pass so that a wait which times out leaves nothing to run.
				mRequestEntry = null;
				try {
					// Locks the outer instance, the same monitor that issueRequestEntry notifies,
					// so removal and insertion never interleave.
					synchronized (ServiceClient.this) {
						if (mPendingRequests.size() > 0) {
							// Index 0 is the head of the list as issueRequestEntry last sorted it.
							mRequestEntry = mPendingRequests.remove(0);
						} else {
							// The timed wait lets the loop recheck mRunning at least every 3
							// seconds even when no notify arrives.
							ServiceClient.this.wait(3000);
						}
					}
				} catch (Exception e) {

				}
				// An entry canceled while it was queued is dropped with no listener callback.
				if (mRequestEntry != null && !mRequestEntry.isCanceled) {
					if (httpClient == null) {
						httpClient = createHttpClient();
					}
					DLog.d(TAG, "start request: " + mRequestEntry.request.getURI());
					boolean shouldRetry = false;
					boolean requestSuccessed = false;
					// 是否需要重建httpClient
					boolean resetClient = false;
					do {
						shouldRetry = false;
						
						try {
							
							// The header is added only if absent, so a request that runs again
							// keeps its first SeqID.
							if(GJApplication.ENABLE_PROFILING && (!mRequestEntry.isImage || GJApplication.ENABLE_PROFILING_IMAGE_REQUEST) && !mRequestEntry.request.containsHeader("SeqID")){
								mSeqid = DeviceUtil.getUUID();
								mRequestEntry.request.addHeader("SeqID", mSeqid);
							}
							// The uptime clock is unaffected by wall-clock changes, and the gap to
							// mResponseGotTime is the responseTime reported later.
							mConnectionStartTime = SystemClock.uptimeMillis();
							DLog.d(TAG,"start before: interface " + mRequestEntry.request.getFirstHeader("interface"));
							// This returns once the response arrives, while the body is read later
							// on the completion thread, so the connection stays held until that
							// thread consumes the content.
							mRequestEntry.response = httpClient.execute(mRequestEntry.request);
							mResponseGotTime = SystemClock.uptimeMillis();
							// Any code other than 200, including other 2xx codes, is treated as a
							// failure.
							if (mRequestEntry.response.getStatusLine().getStatusCode() != 200) {
								mRequestEntry.responseErrorCode = mRequestEntry.response.getStatusLine().getStatusCode();
								if (mRequestEntry.response.getStatusLine().getStatusCode() == 304) {
									mRequestEntry.statusCode = 5; // 没有新数据
									resetClient = true;
								} else {
									mRequestEntry.statusCode = 2; // 服务器不可用
								}

								if (mRequestEntry.type == 1) {
									shouldRetry = false;
									requestSuccessed = false;
								}else{
									shouldRetry = false;
									requestSuccessed = false;
								}
							} else {
								shouldRetry = false;
								requestSuccessed = true;
							}

						} catch (ConnectTimeoutException e) {// 请求超时或链接超时
							shouldRetry = false;
							requestSuccessed = false;
							mRequestEntry.statusCode = 1; // 网络连接失败
							
							DLog.d(TAG, "ConnectTimeoutException " + mRequestEntry.request.getURI());
							for(Header header:mRequestEntry.request.getAllHeaders()){
								DLog.d(TAG, "error: "+header.getName()+":"+header.getValue());
							}
						} catch (IOException e) {
							mRequestEntry.statusCode = 1;
							DLog.e(TAG, "" + mRequestEntry.toString(), e);
							shouldRetry = true;
							requestSuccessed = false;
							resetClient = true;
						} catch (Exception e) {
							mRequestEntry.statusCode = 1;
							DLog.e(TAG, "" + mRequestEntry.toString(), e);
							shouldRetry = false;
							requestSuccessed = false;
						}
						// Closing the old connection manager's idle connections drops pooled
						// connections that may be broken, while connections still being read stay
						// open; the replacement picks timeouts for the current network type.
						if (resetClient) {
							if (httpClient != null) {
								httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
								httpClient = createHttpClient();
							}
							resetClient = false;
						}
						
						// if has been canceled, then break; the abort gives its connection back
						if (mRequestEntry.isCanceled) {
							mRequestEntry.request.abort();
							break;
						}
						// Each attempt that was not canceled reports exactly one outcome:
						// onRequestFailed for exceptions and non-200 codes, onRequestFinished for
						// 200.
						if (!requestSuccessed) {
							if (shouldRetry) {
								shouldRetry = false;
								onRequestFailed(mRequestEntry);
								continue;
							}else{
								onRequestFailed(mRequestEntry);
							}
						} else {
							onRequestFinished(mRequestEntry);
						}
					} while (shouldRetry);
	
				}
			}
			
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
		
		/**
		 * 失败处理
		 */
		private void onRequestFailed(final RequestEntry requestEntry) {
			DLog.d(TAG, "onRequestFailed:" + requestEntry);
			
			// These copies are taken before the new thread starts, because the worker overwrites
			// the fields when it runs its next request.
			final String seqid = mSeqid;
			final long connectionStartTime = mConnectionStartTime;
			final long responseGotTime = mResponseGotTime;
			new Thread() {
				@Override
				public void run() {
					// The value -2 remains for any status without a branch below, and -1 marks
					// failures where no server response exists to time.
					long responseTime = -2;
					long totalTime = -2;
					if (requestEntry.statusCode == 1) {
						requestEntry.statusMessage = "网络连接失败，请稍后重试";
						responseTime = -1;
						totalTime = -1;
					} else if (requestEntry.statusCode == 2) {
						requestEntry.statusMessage = "服务器暂时不可用，请稍后重试";
						// Example: start 1000, response 1250 and now 1400 give responseTime 250
						// and totalTime 400 ms.
						responseTime = responseGotTime - connectionStartTime;
						totalTime = SystemClock.uptimeMillis() - connectionStartTime;
					} else if (requestEntry.statusCode == 3) {
						requestEntry.statusMessage = "服务器暂时不可用，请稍后重试";
						responseTime = -1;
						totalTime = -1;
					} else if (requestEntry.statusCode == 5) {
						requestEntry.statusMessage = "没有新数据";
						responseTime = responseGotTime - connectionStartTime;
						totalTime = SystemClock.uptimeMillis() - connectionStartTime;
					}
					
					//保存
					try {
						InputStream is = null;
						// A failed entry still keeps the response body when one exists, so a
						// listener can read an error body from userData.
						if (requestEntry != null && requestEntry.response != null && requestEntry.response.getEntity() != null) {
							is = requestEntry.response.getEntity().getContent();
							// Only the first Content-Encoding header is checked, and only the
							// exact value "gzip" wraps the stream.
							if(requestEntry.response.getHeaders("Content-Encoding") != null && requestEntry.response.getHeaders("Content-Encoding").length > 0 && requestEntry.response.getHeaders("Content-Encoding")[0].getValue().equals("gzip") && is != null){
								is = new GZIPInputStream(is);
							}
							is = StreamUtil.flushInputStream(is);
							// userData gets the stream that StreamUtil.flushInputStream returned,
							// and the entity is consumed right after, which releases the
							// connection.
							requestEntry.userData = is;
							requestEntry.response.getEntity().consumeContent();
						}else{
							is = null;	
						}
						 // The trace reads the body and then calls reset so the listener still
						 // sees it from the start, which is why streams without mark support are
						 // not traced.
						 if (DLog.isLog&& is != null) {
							try{
								if(is.markSupported()){
									String TAG_TRACER = "ServiceClientTracer[" + System.currentTimeMillis() + "]";
									DLog.e(TAG_TRACER, "" + requestEntry.request.getRequestLine().toString());
									
									boolean isText = false;
									if (requestEntry.request.getAllHeaders() != null){
									    for (Header header:requestEntry.request.getAllHeaders()) {
									    	// Any request header value containing "text" marks the
									    	// response body as text to be logged.
									    	if(header.getValue().contains("text"))isText = true;
											DLog.e(TAG_TRACER, header.getName()+": "+header.getValue());
									    }
									}
									
									if(requestEntry.request instanceof HttpPost){
										HttpPost request = (HttpPost) requestEntry.request;
										
							        	if(request.getEntity() != null && request.getEntity().getContent() != null && request.getEntity().getContent().markSupported()){
							            	String postBody = EntityUtils.toString(request.getEntity());
							                DLog.e(TAG_TRACER, "　");
							                DLog.e(TAG_TRACER, postBody);
							                DLog.e(TAG_TRACER, "post body(formatted): "+URLDecoder.decode(postBody)); 
							            }else{
							        	   DLog.e(TAG_TRACER, "unknown postBody or inputstream isn't markSupported"); 
							            } 
									}
									
									DLog.e(TAG_TRACER, requestEntry.response.getStatusLine().toString());
									if(requestEntry.response.getAllHeaders() != null){
										for (Header header : requestEntry.response.getAllHeaders()) {
											DLog.e(TAG_TRACER, header.getName()+": "+header.getValue());
										}
									}
									
									String responseStr = null;
									if(isText){
										responseStr = StreamUtil.getStringFromInputStream(is); 
									}
									DLog.d(TAG_TRACER, "isText:"+isText);
									DLog.e(TAG_TRACER, responseStr);
									 
									if(isText){
										DLog.e(TAG_TRACER, "response body(formatted): "+StringUtil.ascii2Native(responseStr));
									}
									DLog.e(TAG_TRACER, "onRequestFailed ---------------------------------------------------------------------------------------");

									is.reset(); 
								}
					        }catch (Exception e) {
				            	DLog.e("ServiceClientTracer", e);
				            }
						}						
					} catch (Exception e) {
					}
					// Reached even when saving the body threw, because that exception is swallowed
					// above.
					if (requestEntry.requestListener != null) {
						requestEntry.requestListener.onHttpComplete(requestEntry);
					}
					
					/******* 性能统计数据 *******/
					if (GJApplication.ENABLE_PROFILING && NetworkUtil.isNetworkAvailable(GJApplication.getContext()) && (!requestEntry.isImage || GJApplication.ENABLE_PROFILING_IMAGE_REQUEST)) {
						
						GJLocationInfo mlocation = LocManager.getInstance().getLastKnownLocation();
						// Builds a comma-separated record in which commas and pipes in the carrier
						// name become spaces so they cannot shift the fields; on failure the
						// download-size field is -1.
						String str = seqid + "," + GJApplication.VERSION_NAME + "," + GJApplication.IMEI + "," +
										NetworkUtil.getNetworkCarrier(GJApplication.getContext()).replace(",", " ").replace("|", " ") + "," + 
										(requestEntry.request.getURI().toString().toLowerCase().endsWith(".jpg") ? 1 : 0) + "," + 
										(requestEntry.request.containsHeader("interface") ? requestEntry.request.getHeaders("interface")[0].getValue() : "") + "," +
										getUploadDataLength(requestEntry) + "," +
										"-1" + "," + 
										(responseTime) + "," + 
										totalTime + "," + 
										(mlocation == null ? -1 : mlocation.cityCode) + "," +
										NetworkUtil.getNetworkType2() + "," + 
										LocManager.getMNC();
					}
					
				}
			}.start();
		}
		
		// 这里对指定的httpRequest内的东西不做过多的指定需要完全继承之前的要求，
		// 仅仅在这个函数尾部重新启动一个线程来处理数据完整性的问题。
		private void onRequestFinished(final RequestEntry requestEntry) {
			// Repeats the status check from run: a null response maps to 1, a 304 to 5 and any
			// other non-200 code to 2, and each is handed to onRequestFailed.
			if (requestEntry.response == null) {
				requestEntry.statusCode = 1;
				onRequestFailed(requestEntry);
				return;
			} else if (requestEntry.response.getStatusLine().getStatusCode() != 200) {
				if (requestEntry.response.getStatusLine().getStatusCode() == 304) {
					requestEntry.statusCode = 5;
				} else {
					requestEntry.statusCode = 2;
				}
				onRequestFailed(requestEntry);
				return;
			}
			// Status 0 marks success before the body is read, and a read error below overwrites
			// it.
			requestEntry.statusCode = 0;
			
			final String seqid = mSeqid;
			final long connectionStartTime = mConnectionStartTime;
			final long responseGotTime = mResponseGotTime;
			
			new Thread() {
				@Override
				public void run() {
					long responseTime = responseGotTime - connectionStartTime;
					DLog.d(TAG, "onRequestFinished:" + requestEntry);
					
					// Both stay 0 for resource requests, whose stream is not flushed.
					long totalTime = 0;
					long dataLength = 0;
					
					try {
						InputStream is = requestEntry.response.getEntity().getContent();
						
						if(requestEntry.response.getHeaders("Content-Encoding") != null && requestEntry.response.getHeaders("Content-Encoding").length > 0 && requestEntry.response.getHeaders("Content-Encoding")[0].getValue().equals("gzip") && is != null){
							is = new GZIPInputStream(is);
						}						
						
						// A resource request hands the raw network stream to the listener, so its
						// connection stays busy until consumeContent runs after the listener
						// returns.
						if (!(requestEntry.isResource)) {
							is = StreamUtil.flushInputStream(is);
							totalTime = SystemClock.uptimeMillis() - connectionStartTime;
							// available() on the flushed stream is taken as the downloaded byte
							// count.
							dataLength = is.available();
						}
						// Image bodies are written to imageLocalPath, and userData is left unset.
						if (requestEntry.isImage) {
							StreamUtil.saveStreamToFile(is, requestEntry.imageLocalPath);
						} else {
							requestEntry.userData = is;
							if(DLog.isLog  && !requestEntry.isResource){  
							    try{
							    	if(is.markSupported()){
							    		String TAG_TRACER = "ServiceClientTracer[" + System.currentTimeMillis() + "]";
							    		DLog.d(TAG_TRACER, "" + requestEntry.request.getRequestLine().toString());
							    		
							    		boolean isText = false;
							    		if (requestEntry.request.getAllHeaders() != null){
							    		    for (Header header:requestEntry.request.getAllHeaders()) {
							    		    	if(header.getValue().contains("text"))isText = true;
							    		    	// With traceVerbose off, only the interface header
							    		    	// is logged.
							    		    	if(traceVerbose){
							    		    		DLog.d(TAG_TRACER, header.getName()+": "+header.getValue());
							    				}else{
							    					if(header.getName().equals("interface"))DLog.d(TAG_TRACER, header.getName()+": "+header.getValue());
							    				}
							    		    }
							    		}
							    		
							    		if (requestEntry.request instanceof HttpPost) {
							    			HttpPost request = (HttpPost) requestEntry.request;
								        	if(request.getEntity() != null && request.getEntity().getContent() != null && request.getEntity().getContent().markSupported()){
								            	String postBody = EntityUtils.toString(request.getEntity());
								                DLog.d(TAG_TRACER, "　");
								                if(traceVerbose)DLog.d(TAG_TRACER, postBody);
								            	DLog.d(TAG_TRACER, "post body(formatted): "+URLDecoder.decode(postBody)); 
								            }else{
								        	   DLog.d(TAG_TRACER, "unknown postBody or inputstream isn't markSupported"); 
								            } 
										}
								            
							    		String str = null;
							    		if(isText){
							    			str = StreamUtil.getStringFromInputStream(is); 
							    		}
							    		
							    		DLog.d(TAG_TRACER, requestEntry.response.getStatusLine().toString());
							    		if(traceVerbose && requestEntry.response.getAllHeaders() != null){
							    			for (Header header : requestEntry.response.getAllHeaders()) {
												DLog.d(TAG_TRACER, header.getName()+": "+header.getValue());
											}
							    		}
							    		
							    		DLog.d(TAG_TRACER, "isText:"+isText);
							    		if(traceVerbose)DLog.d(TAG_TRACER, str);
							    		
							    		if(isText){
							    			DLog.d(TAG_TRACER, "response body(formatted): "+StringUtil.ascii2Native(str));
							    		}
							    		
							    		DLog.d(TAG_TRACER, "onRequestFinished---------------------------------------------------------------------------------------");

							    		is.reset();
							    	}
							    }catch (Exception e) {
							    	DLog.e("ServiceClientTracer", e);
								}
							}	

						}
					} catch (SocketTimeoutException e) {//请求超时
						requestEntry.statusCode = 3;
						onRequestFailed(requestEntry);
						return;
					} catch (IllegalStateException e) {
						requestEntry.statusCode = 1;
						onRequestFailed(requestEntry);
						return;
					} catch (IOException e) {
						requestEntry.statusCode = 1;
						onRequestFailed(requestEntry);
						return;
					} catch (Exception e) {
						requestEntry.statusCode = 1;
						onRequestFailed(requestEntry);
						return;
					}

					// The listener runs on this completion thread, not on the worker or the UI
					// thread.
					if (requestEntry.requestListener != null) {
						requestEntry.requestListener.onHttpComplete(requestEntry);
					}
					/******* 在这里释放链接 *******/
					try {
						// This runs only after the listener returns, so a listener given the raw
						// network stream must finish with userData before returning.
						if (requestEntry != null && requestEntry.response != null) {
							requestEntry.response.getEntity().consumeContent();
						}
					} catch (Exception ex) {
					}
					
					/******* 性能统计数据 *******/
					if (GJApplication.ENABLE_PROFILING && (!requestEntry.isImage || GJApplication.ENABLE_PROFILING_IMAGE_REQUEST)) {
						
						GJLocationInfo mlocation = LocManager.getInstance().getLastKnownLocation();
						String str = seqid + "," + GJApplication.VERSION_NAME + "," + GJApplication.IMEI + "," +
										NetworkUtil.getNetworkCarrier(GJApplication.getContext()).replace(",", " ").replace("|", " ") + "," + 
										(requestEntry.request.getURI().toString().toLowerCase().endsWith(".jpg") ? 1 : 0) + "," + 
										(requestEntry.request.containsHeader("interface") ? requestEntry.request.getHeaders("interface")[0].getValue() : "") + "," +
										getUploadDataLength(requestEntry) + "," +
										(dataLength) + "," + 
										(responseTime) + "," + 
										(totalTime) + "," + 
										(mlocation == null ? -1 : mlocation.cityCode) + "," +
										NetworkUtil.getNetworkType2() + "," + 
										LocManager.getMNC();
					}
					
				}
			}.start();
		}

		/**
		 * Returns 0 for a non-POST request, -1 for a POST whose body stream is absent or lacks
		 * mark support, that stream's available() count otherwise, and 0 if inspecting it throws.
		 */
		private int getUploadDataLength(RequestEntry requestEntry) {
			if (requestEntry.request instanceof HttpPost) {
				HttpPost request = (HttpPost) requestEntry.request;
				try{
					if(request.getEntity() != null && request.getEntity().getContent() != null && request.getEntity().getContent().markSupported()){
	                	return request.getEntity().getContent().available();
					}
					return -1;
				}catch (Exception e) {
				}
			}
			return 0;
		}
	}

	private ThreadSend[] mWorkerThreads = new ThreadSend[WORKER_THREAD_NUM];
	/**
	 * Shared by all workers and guarded by the ServiceClient monitor; issueRequestEntry re-sorts
	 * it on every insert.
	 */
	private ArrayList<RequestEntry> mPendingRequests = new ArrayList<RequestEntry>();
	int flag = 1;

	/**
	 * Synchronized on the class so that concurrent callers share one instance; a stopped instance
	 * is replaced by a new one with twelve fresh workers.
	 */
	public static synchronized ServiceClient getInstance() {
		if (sInstance == null || !sInstance.isRunning()) {
			sInstance = new ServiceClient();
		}
		return sInstance;
	}
	
	/**
	 * Called on each worker's first request and on every rebuild, so each client uses the network
	 * type current at that moment: mobile networks get a 30 s connect and 60 s read timeout,
	 * others 15 s and 30 s.
	 */
	private static DefaultHttpClient createHttpClient() {
		
		boolean isMobileNetwork = NetworkUtil.isUsingMobileNetwork();
		
		BasicHttpParams params = new BasicHttpParams();
		// With stale checking off, no probe runs before reusing a pooled connection, so a broken
		// one surfaces as an IOException, which rebuilds the client.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, isMobileNetwork ? 30000 : 15000);
		HttpConnectionParams.setSoTimeout(params, isMobileNetwork ? 60000 : 30000);
		
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Redirects are not followed, so a 3xx response reaches run as a non-200 failure.
		HttpClientParams.setRedirecting(params, false);

		SchemeRegistry schemRegistry = new SchemeRegistry();
		schemRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();		
		schemRegistry.register(new Scheme("https", sf, 443));
		
		// The thread-safe manager lets a completion thread keep reading a body while the worker
		// sends its next request on the same client.
		ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, schemRegistry);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(connManager, params);
		
		NetworkUtil.setupNetwork(GJApplication.getContext(), httpClient);
		return httpClient;
	}

	/**
	 * Each call starts another twelve workers, whether or not it comes from getInstance.
	 */
	public ServiceClient() {
		for (int i = 0; i < WORKER_THREAD_NUM; i++) {
			mWorkerThreads[i] = new ThreadSend();
			mWorkerThreads[i].start();
		}
	}
	
	//下载图片并保存到本地路径
	public void issueUserloadImageRequest(String httpRequestUrl,String localUrl,RequestListener listener) {
		try {
			HttpGet httpPost = new HttpGet(httpRequestUrl);
			// The priority of 500 replaces the default and decides where the entry lands in the
			// sorted queue.
			RequestEntry requestEntry = new RequestEntry(0, httpPost,RequestEntry.DEFAULT_PRIORITY,null);
			requestEntry.isImage = true;
			requestEntry.imageLocalPath = localUrl;
			requestEntry.priority = 500;
			requestEntry.setRequestListener(listener);
			// Enqueues on the singleton rather than on this instance.
			getInstance().issueRequestEntry(requestEntry);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds SimpleRequest entries on the caller's thread while holding this lock; the sort uses
	 * RequestEntry's natural ordering, and notifyAll wakes every waiting worker, though only those
	 * that find the list nonempty take an entry.
	 */
	public synchronized void issueRequestEntry(final RequestEntry entry) {
		if (entry instanceof SimpleRequest) { 
			SimpleRequest request = (SimpleRequest) entry;
			request.build();
		} 
		mPendingRequests.add(entry);
		Collections.sort(mPendingRequests);
		notifyAll();
	}

	/**
	 * Workers notice the change on their next check, and requests still queued are never run and
	 * get no callback.
	 */
	public synchronized  void destory() {
		mRunning = false;
		sInstance = null;
	}

	public synchronized boolean isRunning() {
		return mRunning;
	}
	
	/**
	 * When true, the success trace logs every header and the full bodies; when false, it logs only
	 * the interface header and the formatted post body.
	 */
	private static boolean traceVerbose = true;
	
	//内存溢出时记录并结束进程，其他异常统一在UI线程抛出
	public void uncaughtException(Thread thread, final Throwable throwable) {
		Context context = GJApplication.getContext();
		if(throwable instanceof OutOfMemoryError){
			
			Log.e("UncaughtException",throwable.getMessage(), throwable);
			// The record is committed synchronously before the kill so that it survives the
			// process ending.
			context.getSharedPreferences("uncaught_exception", 0).edit().putBoolean("OutOfMemoryError", true).putLong("ExceptionTime", System.currentTimeMillis()).commit();
			android.os.Process.killProcess(android.os.Process.myPid());
			
		}else{
			
			((GJApplication)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rethrowing inside the UI thread's Runnable makes a background exception
					// crash on the UI thread.
					Log.e("UncaughtException",throwable.getMessage(), throwable);
					throw new RuntimeException(throwable);
				}
			});
		}
	}

}
