/*
 * Signs request parameters and probes URLs. signParams sorts the parameters by key and joins them
 * as key=value pairs. It hashes that string with the URL's last path segment, a timestamp in
 * seconds and the game key, then returns the sorted map with time and sign added. requestOrDefault
 * probes a URL with a HEAD request and, if that fails, probes a fallback URL.
 */
package cn.m4399.operate;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Params signer.
 */
public class RequestSigner {

    public static Map<String, String> signParams(String url, Map<String, String> base, String gameKey) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Sorting by key makes the joined string independent of the input map's order. The
        // comparison is case-sensitive String order, so "B" sorts before "a".
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String x, String y) {
                return x.compareTo(y);
            }
        });
        params.putAll(base);
        // 按排序后的参数拼接字符串
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey()).append("=").append(entry.getValue());
            if (iterator.hasNext()) {
                builder.append("&");
            }
        }

        // 计算签名的方法名
        String method = url.substring(url.lastIndexOf("/"));

        // For example, the digest input is "/login&123&gk&a=1&b=2", and only characters 10 to 19
        // of the digest are kept as sign.
        String sign = Checksums.digest(
                method.toLowerCase() + '&' + time + '&' + gameKey + '&' + builder
        ).substring(10, 20);

        // time and sign are added after signing, so they are not in the signed string; a base
        // entry with either key is overwritten.
        params.put("time", time);
        params.put("sign", sign);

        return params;
    }

    public static void requestOrDefault(final Callback<String> callback, final String url, final String fallback) {
        RequestSigner.requestAccount(new Callback<String>() {
            @Override
            public void onResult(Result<String> result) {
                // On success the callback gets the first url. Otherwise it gets the fallback
                // probe's result directly, which is FAILURE with "" if the fallback also fails.
                if (result.isSuccess()) callback.onResult(new Result<>(Result.SUCCESS, url));
                else RequestSigner.requestAccount(callback, fallback);
            }
        }, url);
    }

    /**
     * Detect if the url can connect successfully.
     */
    private static void requestAccount(final Callback<String> callback, final String url) {
        // Only whether the HEAD request succeeds matters; the response content is not read here.
        RequestBuilder builder = RequestBuilder.head();
        builder.setUrl(url);
        builder.enqueue(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                callback.onResult(result.isSuccess() ? new Result<>(Result.SUCCESS, url)
                        : new Result<>(Result.FAILURE, ""));
            }
        });
    }
}
