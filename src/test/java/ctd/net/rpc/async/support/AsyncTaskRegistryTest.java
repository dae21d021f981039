package ctd.net.rpc.async.support;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.async.AsyncTask;
import ctd.net.rpc.async.AsyncTaskRegistry;
import ctd.net.rpc.async.AsyncTaskStatus;
import ctd.net.rpc.async.exception.AsyncTaskException;
import ctd.net.rpc.exception.RpcException;
import ctd.net.rpc.util.ServiceAdapter;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;

public class AsyncTaskRegistryTest {
	public static class Recorder {
		final BlockingQueue<AsyncTask> resolved = new LinkedBlockingQueue<>();
		final BlockingQueue<AsyncTask> rejected = new LinkedBlockingQueue<>();

		public void resolve(AsyncTask t) {
			resolved.add(t);
		}

		public void reject(AsyncTask t) {
			rejected.add(t);
		}

		public Object slowFail(Object p) throws Exception {
			Thread.sleep(1100);
			throw new IllegalStateException("slow");
		}
	}

	private static final Recorder REC = new Recorder();
	private static AsyncTaskRegistry registry;

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
		TestNode.context.getBeanFactory().registerSingleton("asyncRecorder", REC);
		registry = (AsyncTaskRegistry) AppDomainContext.getBean("hello.asyncTaskRegistry");
	}

	private static AsyncTask task(String id, int maxRetry, long ttl, String execute) {
		AsyncTask t = new AsyncTask(id, "echo", maxRetry, ttl);
		t.setParameters("hi");
		t.setExecuteEndPoint(execute);
		t.setResolveEndPoint("bean://asyncRecorder.resolve");
		t.setRejectEndPoint("bean://asyncRecorder.reject");
		return t;
	}

	/** a task sent by rpc runs the executor's execute endpoint, then the resolve endpoint */
	@Test
	public void executeThenResolve() throws Exception {
		ServiceAdapter.invoke("hello.asyncTaskRegistry", "add", task("resolve", 3, -1, null));
		AsyncTask done = REC.resolved.poll(10, SECONDS);
		assertEquals("resolve", done.getId());
		assertEquals("hi", done.getResult());
		assertEquals(AsyncTaskStatus.EXECUTED, done.getStatus());
	}

	/** a failing task is retried after 5 s, then rejected past maxRetryCount */
	@Test
	public void retryThenReject() throws Exception {
		AsyncTask t = task("retry", 1, -1, "rpc://hello.echoBean.nothing");
		registry.add(t);
		assertNull(REC.rejected.poll(4, SECONDS));
		assertSame(t, REC.rejected.poll(10, SECONDS));
		assertEquals(2, t.getRetryCount());
		assertEquals(AsyncTaskStatus.MAXRETRY, t.getStatus());
		assertEquals(404, ((RpcException) t.getLastException()).getCode());
		assertTrue(REC.resolved.isEmpty());
	}

	/** a task that outlives its ttl while executing is rejected as expired */
	@Test
	public void expiredIsRejected() throws Exception {
		AsyncTask t = task("expired", 3, 1, "bean://asyncRecorder.slowFail");
		registry.add(t);
		assertSame(t, REC.rejected.poll(10, SECONDS));
		assertEquals(AsyncTaskStatus.EXPIRED, t.getStatus());
		assertEquals(1, t.getRetryCount());
	}

	/** unknown executor: 404; empty executor id: refused */
	@Test
	public void unknownOrEmptyExecutorRefused() {
		assertEquals(AsyncTaskException.EXECUTOR_NOT_FOUND,
				assertThrows(AsyncTaskException.class, () -> registry.add(new AsyncTask("x", "nope"))).getCode());
		assertThrows(AsyncTaskException.class, () -> registry.add(new AsyncTask("y", "")));
	}
}
