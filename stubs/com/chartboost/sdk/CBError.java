// Stand-in for the ChartBoost ad network SDK's errors (not the SDK itself).
package com.chartboost.sdk;

/**
 * The real CBImpressionError has many more values; this enum keeps one.
 */
public class CBError {

    public enum CBImpressionError {
        SESSION_NOT_STARTED
    }
}
