/*
 * Pulls the status out of the provider's result text; a null text, or one without the key, leaves
 * the status null.
 */
package com.valnonor.sdk.domain;

/**
 * The payment provider's result text, e.g. "resultStatus={9000};memo={};result={...}", read for
 * its status ("9000" = paid).
 */
public class AlipayResult {

    private String resultStatus;

    public AlipayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String key = "resultStatus={";
        int start = rawResult.indexOf(key);
        if (start < 0) {
            return;
        }
        start += key.length();
        int end = rawResult.indexOf('}', start);
        // For example, "resultStatus={9000};memo={}" gives "9000"; without a closing brace the
        // rest of the text is taken.
        resultStatus = end < 0 ? rawResult.substring(start) : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
