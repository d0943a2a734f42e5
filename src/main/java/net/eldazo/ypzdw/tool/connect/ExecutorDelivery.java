/*
 * Posts each outcome to the handler's thread, where a success goes to the request's
 * deliverResponse and a failure to deliverError, followed by the optional runnable.
 */
package net.eldazo.ypzdw.tool.connect;

import android.os.Handler;

/**
 * Delivers results and errors through a Handler (the main thread's, from RequestQueue).
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void run() {
                // The raw cast lets the wildcard result reach deliverResponse; the types match
                // because the same request produced the response.
                if (response.isSuccess()) {
                    ((Request) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Wraps the error as a failed Response, so both paths share one posting route.
        postResponse(request, Response.error(error), null);
    }
}
