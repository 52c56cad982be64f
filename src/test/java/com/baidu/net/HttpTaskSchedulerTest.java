/*
 * Runs an HTTP server on a free loopback port and points the JVM proxy properties at it, so
 * requests for the api.example host reach that server through NetContext's scheduler. The handler
 * records each request target and answers "body of" plus that target; a target ending in /slow
 * first waits on a shared latch, which lets a test hold a request running. Each Get stores its
 * body or error text and releases its own latch when done, so the test thread waits on that latch
 * instead of polling.
 */
package com.baidu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests go through HttpTask and the platform proxy setting to a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskSchedulerTest {
    private HttpServer mServer;
    /**
     * Handler threads add to this list while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> mPaths = new CopyOnWriteArrayList<String>();
    /**
     * Stays closed until a test counts it down; a /slow request that is never released answers
     * anyway after 10 seconds.
     */
    private final CountDownLatch mGate = new CountDownLatch(1);
    private NetContext mNetContext;

    @Before
    public void setUp() throws IOException {
        // Port 0 asks the system for a free port, and backlog 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String uri = exchange.getRequestURI().toString();
                mPaths.add(uri);
                if (uri.endsWith("/slow")) {
                    try {
                        mGate.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                byte[] body = ("body of " + uri).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        mNetContext = new NetContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not send their requests to this stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private static class Get extends RequestAdapter implements ITaskListener {
        final String mUrl;
        final CountDownLatch mFinished = new CountDownLatch(1);
        String mBody;

        Get(String url) {
            mUrl = url;
            addTaskListener(this);
        }

        @Override
        public HttpUriRequest getHttpUriRequest() {
            return new HttpGet(mUrl);
        }

        public void onStart(RequestAdapter adapter) {
        }

        public void onFinish(RequestAdapter adapter, HttpResponse response) {
            // Removing itself while HttpTask iterates the listeners must be allowed.
            removeTaskListener(this);
            try {
                mBody = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                mBody = e.toString();
            }
            mFinished.countDown();
        }

        public void onException(RequestAdapter adapter, Exception e) {
            // The exception text goes into mBody, so a failed request shows up in the assertEquals
            // message rather than as a timeout.
            mBody = e.toString();
            mFinished.countDown();
        }

        public void onCancel(RequestAdapter adapter) {
        }

        public void onUpdate(RequestAdapter adapter, HttpResponse response, byte[] data) {
        }

        public void onTimeout(RequestAdapter adapter) {
        }
    }

    @Test
    public void asyncRequestReachesServerThroughProxy() throws Exception {
        Get get = new Get("http://api.example:80/appno/view/user");
        assertTrue(mNetContext.getTaskScheduler().asyncConnect(get));
        assertTrue(get.mFinished.await(10, TimeUnit.SECONDS));
        assertEquals("body of http://api.example:80/appno/view/user", get.mBody);
        // Confirms that the listener's self-removal in onFinish took effect.
        assertTrue(get.getTaskListener().isEmpty());
    }

    @Test
    public void queuesPastConcurrentCountAndStartsNextWhenOneFinishes() throws Exception {
        mNetContext.getConfigManager().setConcurrentCount(1);
        HttpTaskScheduler scheduler = mNetContext.getTaskScheduler();
        Get slow = new Get("http://api.example:80/slow");
        Get next = new Get("http://api.example:80/next");
        assertTrue(scheduler.asyncConnect(slow));
        assertTrue(scheduler.asyncConnect(next));
        // Checked right after asyncConnect returns, so the scheduler must already have filed slow
        // as running and next as waiting.
        assertEquals(1, scheduler.getRunningRequestAdapters().size());
        assertEquals(next, scheduler.getWaitingRequestAdapters().get(0));

        mGate.countDown();
        assertTrue(next.mFinished.await(10, TimeUnit.SECONDS));
        assertEquals("body of http://api.example:80/next", next.mBody);
        // There are two targets in all, with slow first: slow records itself before waiting, so
        // next reached the server only after the gate opened.
        assertEquals(2, mPaths.size());
        assertEquals("http://api.example:80/slow", mPaths.get(0));
        assertTrue(scheduler.getWaitingRequestAdapters().isEmpty());
    }

    @Test
    public void cancellingARunningRequestStartsOnlyOneWaitingRequest() throws Exception {
        mNetContext.getConfigManager().setConcurrentCount(1);
        HttpTaskScheduler scheduler = mNetContext.getTaskScheduler();
        Get slow = new Get("http://api.example:80/slow");
        Get first = new Get("http://api.example:80/first/slow");
        Get second = new Get("http://api.example:80/second/slow");
        // All three targets end in /slow, so whichever request runs stays blocked on the gate
        // while the assertions inspect the queues.
        scheduler.asyncConnect(slow);
        scheduler.asyncConnect(first);
        scheduler.asyncConnect(second);

        // Cancelling the running request frees one place: first moves to running, and second must
        // stay waiting.
        assertTrue(scheduler.cancel(slow));
        assertEquals(first, scheduler.getRunningRequestAdapters().get(0));
        assertEquals(1, scheduler.getRunningRequestAdapters().size());
        assertEquals(second, scheduler.getWaitingRequestAdapters().get(0));
        // Releases the handlers still waiting, so they do not hold their threads for 10 seconds
        // after the test.
        mGate.countDown();
    }
}
