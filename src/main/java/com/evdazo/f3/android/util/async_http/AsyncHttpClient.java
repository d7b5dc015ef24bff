package com.evdazo.f3.android.util.async_http;

/**
 * The project's asynchronous HTTP client: loopj's, whose replies reach the handler on the thread
 * that made the request.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient
{
}
