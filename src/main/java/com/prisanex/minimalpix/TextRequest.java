/*
 * Volley request that hands back the response body as text together with the response headers, so
 * a caller can read a header such as a page count alongside a JSON body.
 */
package com.prisanex.minimalpix;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TextRequest extends Request<TextRequest.ResponseData> {

    private Response.Listener<TextRequest.ResponseData> listener;

    public static class ResponseData {
        Map<String, String> headers;
        String body;
    }

    public TextRequest(int method, String url, Response.Listener<TextRequest.ResponseData> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<TextRequest.ResponseData> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try
        {
            // Decodes with the charset named in Content-Type, falling back to the platform default
            // if that charset is unsupported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }
        catch (UnsupportedEncodingException e)
        {
            parsed = new String(response.data);
        }

        ResponseData responseData = new ResponseData();
        responseData.headers = response.headers;
        responseData.body = parsed;
        // Cache headers are parsed into the cache entry; deliverResponse then passes the result to
        // the listener, on the main thread by default.
        return Response.success(responseData, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(TextRequest.ResponseData response) {
        listener.onResponse(response);
    }
}
