package com.garratia.colonymind.core.util;

import java.net.http.HttpClient;
import java.time.Duration;

/** Single shared HttpClient — cheap reuse, connection pooling across all HTTP calls. */
public final class Http {
    /**
     * All HTTP callers share this client. Only the connect timeout is set here, so each request
     * sets its own overall timeout.
     */
    public static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private Http() {
    }
}
