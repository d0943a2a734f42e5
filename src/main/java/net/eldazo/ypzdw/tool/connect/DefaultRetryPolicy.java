/*
 * Retry policy with a fixed timeout and a count that retry raises: the first call passes and the
 * second throws the given error.
 */
package net.eldazo.ypzdw.tool.connect;

/**
 * 10 s timeout, one retry.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_RETRIES = 1;

    private int mCurrentRetryCount;

    @Override
    public int getCurrentTimeout() {
        return TIMEOUT_MS;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Counted before the check: a count of 1 is allowed, and 2 exceeds MAX_RETRIES.
        mCurrentRetryCount++;
        if (mCurrentRetryCount > MAX_RETRIES) {
            throw error;
        }
    }
}
