package com.torberio.requestlib.model;

import java.util.HashMap;

/**
 * What to send: URL (base + end point), headers, and either form params or a JSON body.
 */
public class RequestModel {
    /** System property naming the local backend, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public static final String BACKEND_PROPERTY = "bagibagi.backend";

    private String baseUrl = "";
    private String endPointUrl = "";
    private HashMap<String, String> headers = new HashMap<>();
    private HashMap<String, String> params;
    private String jsonBody;

    /**
     * When the bagibagi.backend property is set, a URL on one of the app's own
     * "http(s)://&lt;host&gt;.example/" hosts is sent to that backend with the same path.
     * Any other URL, or any URL without the property, comes back unchanged.
     */
    public static String resolveUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (url == null || backend == null || backend.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?#]+\\.example(?=[/?#]|$)/?", backend + "/");
    }

    public String getUrl() {
        return resolveUrl(baseUrl + endPointUrl);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setEndPointUrl(String endPointUrl) {
        this.endPointUrl = endPointUrl;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }
}
