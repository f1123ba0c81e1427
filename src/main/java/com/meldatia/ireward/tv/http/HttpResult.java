/*
 * Receives a request's response text, or the httperror JSON, as one string.
 */
package com.meldatia.ireward.tv.http;

public interface HttpResult {
    void setResult(String result);
}
