package app.net.request.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The answer that Volley's HTTP stack gives to a request.
 */
public class HttpResponse {

    private final org.apache.http.HttpResponse response;

    public HttpResponse(org.apache.http.HttpResponse response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.getStatusLine().getStatusCode();
    }

    /**
     * The body, or null when the answer has none (HurlStack then gives no entity, or one with no
     * stream).
     */
    public InputStream getContent() throws IOException {
        HttpEntity entity = response.getEntity();
        return entity != null && entity.isStreaming() ? entity.getContent() : null;
    }

    public Header[] getHeaders() {
        return response.getAllHeaders();
    }
}
