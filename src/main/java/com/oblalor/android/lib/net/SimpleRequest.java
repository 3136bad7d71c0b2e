/*
 * Wraps a RequestEntry whose HTTP request is assembled late: callers set interfaceName,
 * interfaceUrl and isPost and add params and headers, then ServiceClient.issueRequestEntry calls
 * build, which gets the request from ServiceProtocolBasic with "json2" and appends the extra
 * headers. Subclasses may override onCreateHttpUriRequest or addExtraHeaders, but build itself is
 * final.
 */
package com.oblalor.android.lib.net;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 简单的Request封装,隐藏了Builder操作.
 */
public class SimpleRequest extends RequestEntry {
	
	/**
	 * 接口名
	 */
	public String interfaceName;
	/**
	 * 接口Url 
	 */
	public String interfaceUrl = ServiceProtocolBasic.NEW_BASE_URL;
	
	/**
	 * 是否为Post请求,默认为Post请求
	 */
	public boolean isPost = true;
	
	/**
	 * Adding a name twice keeps only the last value, since each map holds one value per key.
	 */
	private HashMap<String, String> mParams;
	private HashMap<String, String> mHeaders;

	{
		mParams = new HashMap<String, String>();
		mHeaders = new HashMap<String, String>();
	}

	public void addParam(String name, String parma) {
		mParams.put(name, parma);
	}

	/**
	 * 添加额外的Http Header.
	 */
	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	/**
	 * 在此method内进行build.
	 */
	public final void build() {
		request = onCreateHttpUriRequest();
	}

	protected HttpUriRequest onCreateHttpUriRequest() {
		// Params are read only at build time, so changes made after issueRequestEntry have no
		// effect.
		HttpUriRequest uriRequst = ServiceProtocolBasic.getHttpRequestWithHeader(GJApplication.getContext(), interfaceUrl, mParams, "json2", interfaceName, isPost);
		addExtraHeaders(uriRequst);
		return uriRequst;
	}

	protected void addExtraHeaders(HttpUriRequest uriRequst) {
		if (null != mHeaders) {
			for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
				// Headers are added rather than set, so a name the protocol already put on the
				// request appears twice.
				uriRequst.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}

}
