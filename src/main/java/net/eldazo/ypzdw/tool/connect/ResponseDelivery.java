package net.eldazo.ypzdw.tool.connect;

/**
 * Interface for delivering responses and errors of requests.
 */
public interface ResponseDelivery {
    /**
     * Delivers a response for the given request.
     */
    void postResponse(Request<?> request, Response<?> response);

    /**
     * Delivers a response for the given request. The provided Runnable will be executed after delivery.
     */
    void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Posts an error for the given request.
     */
    void postError(Request<?> request, VolleyError error);

}
