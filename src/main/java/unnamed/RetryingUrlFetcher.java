/*
 * Fetches a URL by trying a list of candidate URLs in turn until one returns non-empty text,
 * optionally reporting timing and size to a per-URL statistics record. fetchWithRetry gets the
 * candidates from UrlStatsManager and delegates each attempt to a UrlFetchStrategy, which first
 * decides whether the attempt may run and then performs it. The strategy's type selects which of
 * the two size formulas computeRequestSize applies. QueryParamFetchStrategy is the default
 * strategy: it sends an HTTP GET with the parameters added to the query string.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class RetryingUrlFetcher {
    /**
     * Uses integer division, so the first term stays 0 until 243 + postSize reaches 1448; for
     * example, urlSize 20 and postSize 100 give 0 + 1024 + 56 + 20 + 100 = 1200.
     */
    static int calcBaseSize(int urlSize, int postSize) {
        return (200 + postSize + 43) / 1448 * 132 + 1024 + 56 + urlSize + postSize;
    }

    /**
     * For example, urlSize 20, paramsSize 10 and postSize 100 give (210 / 1448) * 132 = 0, so the
     * result is 1011 + 10 + 20 + 100 = 1141.
     */
    static int calcTotalSize(int urlSize, int paramsSize, int postSize) {
        return (200 + paramsSize) / 1448 * 132 + 1011 + paramsSize + urlSize + postSize;
    }

    /**
     * Strategy type 1 takes the formula without parameters and type 2 adds the parameter length;
     * any other type yields -1. At every call site, postBody is the response text returned by
     * fetchUrl.
     */
    private static int computeRequestSize(UrlFetchStrategy strategy, String url, List<QueryParam> params, String postBody) {
        if (strategy.getType() == 1) {
            return calcBaseSize(url.length(), utf8Length(postBody));
        } else {
            if (strategy.getType() == 2) {
                int size = paramsLength(params);
                return calcTotalSize(url.length(), size, utf8Length(postBody));
            }
            return -1;
        }
    }

    /**
     * Counts encoded bytes rather than chars, so a multi-byte character adds more than 1. Null or
     * empty input gives 0.
     */
    static int utf8Length(String s) {
        if (TextUtils.isEmpty(s)) return 0;

        try {
            return s.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException ignored) {
            return 0;
        }
    }

    /**
     * Sums the char lengths of each non-empty key and value, then doubles the total; for example,
     * key "q" with value "abc" gives (1 + 3) * 2 = 8. A null list throws.
     */
    static int paramsLength(List<QueryParam> params) {
        int size = 0;
        for (QueryParam p : params) {
            if (!TextUtils.isEmpty(p.getKey()))
                size += p.getKey().length();
            if (!TextUtils.isEmpty(p.getValue()))
                size += p.getValue().length();
        }
        return size * 2;
    }

    /**
     * Uses the query-string strategy with statistics enabled.
     */
    public static String fetch(Context context, String url, List<QueryParam> params) {
        return fetchWithRetry(context, url, params, new QueryParamFetchStrategy(), true);
    }

    /**
     * Returns null at once when there is no network; otherwise returns what the last fetchUrl call
     * returned, or null if none ran.
     */
    public static String fetchWithRetry(Context context, String url, List<QueryParam> params, UrlFetchStrategy strategy, boolean collectStats) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return null;
        }

        String result = null;
        try {
            List<String> urls = new ArrayList<String>();
            UrlStatsRecord record = null;
            // With stats enabled, the record's URL list for this url replaces the default list;
            // without a record, only url itself is tried.
            if (collectStats) {
                record = UrlStatsManager.getInstance().getRecord(url);
                if (record != null) {
                    urls = record.getUrls(url);
                }
            }
            // Ensures url itself is tried, last when the record's list lacks it.
            if (!urls.contains(url)) {
                urls.add(url);
            }
            for (String u : urls) {
                List<QueryParam> p = null;
                // Each attempt gets its own copy of params, so changes a strategy makes to the
                // list do not carry over to the next URL.
                if (params != null) {
                    p = new ArrayList<QueryParam>(params);
                }
                long startMills = System.currentTimeMillis();

                try {
                    // A refusal from canFetch ends all remaining attempts, not just this one.
                    if (!strategy.canFetch(context, u, p)) {
                        break;
                    }
                    result = strategy.fetchUrl(context, u, p);
                    // Only non-empty text counts as success and stops the loop; an empty or null
                    // result is reported as a failure and the next URL is tried.
                    if (!TextUtils.isEmpty(result)) {
                        if (record != null) {
                            record.reportSuccess(u, System.currentTimeMillis() - startMills, computeRequestSize(strategy, u, p, result));
                        }
                        break;
                    } else if (record != null) {
                        record.reportFailure(u, System.currentTimeMillis() - startMills, computeRequestSize(strategy, u, p, result), null);
                    }
                } catch (IOException e) {
                    if (record != null) {
                        record.reportFailure(u, System.currentTimeMillis() - startMills, computeRequestSize(strategy, u, p, result), e);
                    }
                    e.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class QueryParamFetchStrategy extends UrlFetchStrategy {
        public QueryParamFetchStrategy() {
            super(1);
        }

        @Override
        public String fetchUrl(Context context, String baseUrl, List<QueryParam> params) throws MalformedURLException {
            if (params == null) {
                return NetworkUtils2.httpGet(context, new URL(baseUrl));
            } else {
                Uri uri = Uri.parse(baseUrl);
                Uri.Builder builder = uri.buildUpon();
                for (QueryParam p : params) {
                    builder.appendQueryParameter(p.getKey(), p.getValue());
                }
                return NetworkUtils2.httpGet(context, new URL(builder.toString()));
            }
        }
    }
}
