package com.prisanex.minimalpix;

import c.a.a.k;
import c.a.a.m;
import c.a.a.o;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request whose result keeps both the decoded body and the response headers, so callers can read
 * values such as a page count from the headers.
 */
public class TextRequest extends m<TextRequest.ResponseData> {

    private o.b_2<TextRequest.ResponseData> listener;

    public static class ResponseData {
        Map<String, String> headers;
        String body;
    }

    public TextRequest(int method, String url, o.b_2<TextRequest.ResponseData> listener, o.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected o<TextRequest.ResponseData> M(k response) {
        String parsed;
        try
        {
            parsed = new String(response.a, c.a.a.v.g.d(response.b));
        }
        catch (UnsupportedEncodingException e)
        {
            // An unknown charset name falls back to the platform default charset.
            parsed = new String(response.a);
        }

        ResponseData responseData = new ResponseData();
        responseData.headers = response.b;
        responseData.body = parsed;
        return o.c(responseData, c.a.a.v.g.c(response));
    }

    @Override
    protected void j(TextRequest.ResponseData response) {
        listener.a(response);
    }
}
