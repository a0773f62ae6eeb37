/*
 * Opens a GET request to a URL, adding any URL-encoded query parameters, and returns the response
 * body stream, which the caller must close.
 */
package com.eldetix.setting;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 打开一个 HTTP 地址，返回响应的输入流（用于下载更新说明 update.xml）.
 */
public class HttpUtil {

    /**
     * @param url    地址
     * @param params 参数，可为 null，拼到地址后面
     * @param method 请求方式，调用处都传 1（GET），这里只做 GET
     */
    public static InputStream getInputStream(String url, Map<String, String> params, int method)
            throws IOException {
        if (params != null) {
            // Uses '&' when url already has a query. Each pair ends in '&', and the last character
            // is cut off: "a?x=1" with {v=2} becomes "a?x=1&v=2", and an empty map leaves url
            // unchanged.
            StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "utf-8")).append('&');
            }
            url = sb.substring(0, sb.length() - 1);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 8 seconds to connect and 8 seconds per read. A timeout, like an error status,
        // reaches the caller as an IOException.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        return conn.getInputStream();
    }
}
