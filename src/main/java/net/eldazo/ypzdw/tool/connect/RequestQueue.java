/*
 * Request queue where start launches THREAD_POOL_SIZE daemon threads that take from one shared
 * blocking queue, perform each request through the Network, parse it and post the outcome to the
 * main thread. add only enqueues, so requests added before start wait until a thread exists.
 */
package net.eldazo.ypzdw.tool.connect;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker threads take each added request, perform it through the Network and deliver the
 * outcome on the main thread.
 */
public class RequestQueue {
    private static final int THREAD_POOL_SIZE = 3;

    private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<Request<?>>();
    private final Network mNetwork;
    private final ResponseDelivery mDelivery;

    public RequestQueue(Network network) {
        mNetwork = network;
        mDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
    }

    public void start() {
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            Thread dispatcher = new Thread("RequestQueue-" + i) {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take blocks while the queue is empty; an interrupt ends that thread
                            // for good.
                            perform(mQueue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            // Daemon threads do not keep the process alive.
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        mQueue.add(request);
        return request;
    }

    private void perform(Request<?> request) {
        try {
            Response<?> response = request.parseNetworkResponse(mNetwork.performRequest(request));
            mDelivery.postResponse(request, response);
        } catch (VolleyError error) {
            mDelivery.postError(request, error);
        } catch (Exception e) {
            // Any other exception, such as one thrown while parsing, is wrapped so that the error
            // listener still hears of it.
            mDelivery.postError(request, new VolleyError(e));
        }
    }
}
