package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Class to get information about network state and type
 */
public final class NetworkUtils {

    /**
     * Resolves a relative URL against a base URL; http, https and rtsp URLs are returned as they are.
     *
     * @param input   the input
     * @param baseUrl the base URL
     * @return the resolved URL, or an empty string if it cannot be resolved
     */
    public static String resolveUrl(String input, String baseUrl) {
        // Stays empty for null input and for any input that cannot be resolved to a valid URL.
        String result = "";
        if (input != null) {
            // Each length check keeps its substring in range. The prefix match ignores case, and
            // the same rule decides streaming in AudioPlayer.
            boolean isAbsoluteUrl = ((input.length() > 4 && "http:".equalsIgnoreCase(input.substring(0, 5))) ||
                    (input.length() > 5 && "https:".equalsIgnoreCase(input.substring(0, 6))) ||
                    (input.length() > 4 && "rtsp:".equalsIgnoreCase(input.substring(0, 5))));
            if (isAbsoluteUrl) {
                result = input;
            } else {
                try {
                    URI baseUri = new URI(baseUrl);
                    URI relativeUri = new URI(input);
                    // Standard URI resolution. Example: base .../dir/list.m3u with input a.mp3
                    // gives .../dir/a.mp3, and input ../b.mp3 gives .../b.mp3.
                    URI newUri = baseUri.resolve(relativeUri);
                    if (newUri != null) {
                        result = newUri.toString();
                        // A resolved result that URLUtil rejects is discarded, so only valid URLs
                        // are returned.
                        if (!URLUtil.isValidUrl(result)) {
                            result = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    // A syntax error in either string yields an empty result instead of an
                    // exception.
                    result = "";
                }
            }
        }
        return result;
    }

    /**
     * Checks for a connected network that is not a non-roaming Wi-Fi or Ethernet link.
     *
     * @param context the context
     * @return true, if successful
     */
    public static boolean isConnected(Context context) {

        boolean isNetworkConnected = false;

        NetworkInfo network = getActiveNetworkInfo(context);

        boolean isUnmetered = network != null && !network.isRoaming() &&
                (network.getType() == ConnectivityManager.TYPE_ETHERNET ||
                        network.getType() == ConnectivityManager.TYPE_WIFI);

        if (!isUnmetered) {
            NetworkInfo current = getActiveNetworkInfo(context);
            if (current != null && current.isConnected()) {
                isNetworkConnected = true;
            }
        }

        return isNetworkConnected;

    }

    /**
     * Checks for a connected network of any type.
     *
     * @param context the context
     * @return true, if available
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo current = getActiveNetworkInfo(context);
        return current != null && current.isConnected();
    }

    /**
     * Checks for a connected non-roaming Wi-Fi or Ethernet link, where queued downloads may start.
     *
     * @param context the context
     * @return true, if allowed
     */
    public static boolean isDownloadAllowed(Context context) {

        NetworkInfo network = getActiveNetworkInfo(context);

        boolean isUnmetered = network != null && !network.isRoaming() &&
                (network.getType() == ConnectivityManager.TYPE_ETHERNET ||
                        network.getType() == ConnectivityManager.TYPE_WIFI);

        return isUnmetered && network.isConnected();
    }

    /**
     * Checks whether a HEAD request to the URL answers with HTTP 200.
     *
     * @param url the url
     * @return true, if reachable
     */
    public static boolean isUrlReachable(String url) {
        boolean reachable = false;
        if (url != null && url.length() > 0) {
            try {
                URI uri = new URI(url);
                URL url2 = uri.toURL();
                // This performs blocking network I/O, so it must run off the main thread.
                HttpURLConnection urlc = (HttpURLConnection) url2.openConnection();
                try {
                    // HEAD requests headers only, so no body is downloaded.
                    urlc.setRequestMethod("HEAD");
                    int results = urlc.getResponseCode();
                    // Only 200 counts as reachable, and any other status gives false.
                    if (results == HttpURLConnection.HTTP_OK) {
                        reachable = true;
                    }
                } finally {
                    // Runs even when getResponseCode throws, so the connection is always closed.
                    urlc.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reachable;
    }

    /**
     * Get the network info
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. Both callers check for that.
        return cm.getActiveNetworkInfo();
    }
}
