package com.oblalor.android.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;

public class NetworkUtil {

    public enum NetworkConnectType {
        WIFI, MOBILE, NONE
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkConnectType getNetworkConnectType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkConnectType.NONE;
        }
        // Any connected type other than WiFi, e.g. ethernet, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkConnectType.WIFI : NetworkConnectType.MOBILE;
    }

    /**
     * The name of the mobile operator, "" when unknown.
     */
    public static String getNetworkCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm.getNetworkOperatorName();
        // Guards against a null name so callers always get a string.
        return name == null ? "" : name;
    }

    /**
     * The kind of the active link of the application context: "wifi", the mobile sub-type name
     * (e.g. "LTE", "EDGE") or "none".
     */
    public static String getNetworkType2() {
        NetworkInfo info = getActiveNetworkInfo(GJApplication.getContext());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than WiFi ends here, not only mobile ones.
        return info.getSubtypeName();
    }

    /**
     * Whether the application context is connected over a mobile network.
     */
    public static boolean isUsingMobileNetwork() {
        return getNetworkConnectType(GJApplication.getContext()) == NetworkConnectType.MOBILE;
    }

    /**
     * WiFi, or a mobile link of 3G speed or better.
     */
    public static boolean isConnectionFast() {
        NetworkInfo info = getActiveNetworkInfo(GJApplication.getContext());
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Subtypes not listed, including 2G ones such as GPRS, EDGE and CDMA and any newer
        // constant, count as slow. So does a non-WiFi link whose subtype isn't listed.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            // The constant is a compile-time int inlined into this class, so the switch also runs
            // on platform versions that predate it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    /**
     * The HTTP proxy set for the default network of the context, or null when there is none.
     */
    private static InetSocketAddress getSystemProxy(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager.getDefaultProxy exists from API 23 on.
        ProxyInfo proxyInfo = cm.getDefaultProxy();
        if (proxyInfo == null || TextUtils.isEmpty(proxyInfo.getHost())) {
            return null;
        }
        // Unresolved, so no DNS lookup happens here; the host name is resolved when connecting.
        return InetSocketAddress.createUnresolved(proxyInfo.getHost(), proxyInfo.getPort());
    }

    /**
     * Routes the client through the system HTTP proxy when one is set, otherwise connects
     * directly.
     */
    public static void setupNetwork(Context context, HttpClient httpClient) {
        InetSocketAddress proxy = getSystemProxy(context);
        if (proxy != null) {
            ConnRouteParams.setDefaultProxy(httpClient.getParams(),
                    new HttpHost(proxy.getHostString(), proxy.getPort()));
        } else {
            // Clears a proxy set by an earlier call, e.g. after moving off a network that had one.
            httpClient.getParams().removeParameter(ConnRouteParams.DEFAULT_PROXY);
        }
    }

    /**
     * Opens a connection to the URL, through the system HTTP proxy when one is set, otherwise
     * directly. The connection is not connected yet.
     */
    public static HttpURLConnection setupNetwork(Context context, URL url) throws IOException {
        InetSocketAddress proxy = getSystemProxy(context);
        if (proxy != null) {
            return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
        }
        // NO_PROXY connects directly and bypasses any default ProxySelector.
        return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
    }
}
