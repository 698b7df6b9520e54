/*
 * Holds two process-wide OkHttp clients, each built on first use under the class lock. The cookie
 * client is derived from the plain one with newBuilder, so it has the same 10-second connect and
 * read timeouts and shares its connection pool. It differs only by the in-memory cookie jar that
 * carries the session between calls.
 */
package com.selsatra.elight.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 网络请求客户端：一个保存服务器会话Cookie的共享客户端（登录后的所有接口），以及一个不带Cookie的普通客户端
 */
public class OkHttpUtil {
    private static OkHttpClient okHttpClientWithCookie;
    private static OkHttpClient okHttpClient;

    // 带Cookie（会话）的客户端
    public static synchronized OkHttpClient getOkHttpClientWithCookie() {
        if (okHttpClientWithCookie == null) {
            // Calling getOkHttpClient here while holding the lock works because Java locks are
            // reentrant.
            okHttpClientWithCookie = getOkHttpClient().newBuilder()
                    .cookieJar(new MemoryCookieJar())
                    .build();
        }
        return okHttpClientWithCookie;
    }

    // 普通客户端
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Keeps the cookies the server sets for the life of the process; a cookie with the same name,
     * domain and path replaces the earlier one (a new login replaces the session).
     */
    private static class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
            // Matching is on name, domain and path together, so a cookie that is sent again with
            // an expiry in the past replaces the live one and is then dropped by the next
            // loadForRequest.
            for (Cookie cookie : newCookies) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            // Expired cookies are pruned here rather than on save; a cookie without an expiry
            // carries OkHttp's far-future expiresAt and lives as long as the process.
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
