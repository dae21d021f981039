package ctd.net.rpc.async.support;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.async.AsyncTask;
import ctd.net.rpc.async.AsyncTaskExecutor;
import ctd.net.rpc.async.AsyncTaskRegistry;
import ctd.net.rpc.async.AsyncTaskStatus;
import ctd.net.rpc.async.endpoint.EndPointFactory;
import ctd.net.rpc.async.exception.AsyncTaskException;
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
		// an executor without end points, so the task's own are used
		registry.setExecutors(Collections.<AsyncTaskExecutor> singletonList(new DefaultAsyncTaskExecutor("own")));
	}

	private static AsyncTask task(String id, String executor, int maxRetry, long ttl, String execute) {
		AsyncTask t = new AsyncTask(id, executor, maxRetry, ttl);
		t.setParameters("hi");
		t.setExecuteEndPoint(execute);
		t.setResolveEndPoint("bean://asyncRecorder.resolve");
		t.setRejectEndPoint("bean://asyncRecorder.reject");
		return t;
	}

	/** a task sent by rpc to an executor without end points runs its own execute, then its own resolve; an end point of another scheme is an rpc call */
	@Test
	public void executeThenResolve() throws Throwable {
		assertEquals("x", EndPointFactory.getEndPoint("http://hello.echoBean.echo").invoke("x"));
		ServiceAdapter.invoke("hello.asyncTaskRegistry", "add", task("resolve", "own", 3, -1, "bean://hello.echoBean.echo"));
		AsyncTask done = REC.resolved.poll(10, SECONDS);
		assertEquals("resolve", done.getId());
		assertEquals("hi", done.getResult());
		assertEquals(AsyncTaskStatus.EXECUTED, done.getStatus());
	}

	/** the echo executor of spring.xml runs its own end points, not the task's */
	@Test
	public void executorEndPointsComeFirst() throws Exception {
		AsyncTask t = task("echo", "echo", 3, -1, "bean://hello.echoBean.nothing");
		registry.add(t);
		TestNode.await(() -> t.getStatus() == AsyncTaskStatus.EXECUTED);
		assertEquals("hi", t.getResult());
		Thread.sleep(500);
		assertNull(t.getLastException());
		assertFalse(REC.resolved.contains(t));
	}

	/** arguments that echo can't take fail; the task is retried after 5 s, then rejected past maxRetryCount; below 0, it stays due */
	@Test
	public void retryThenReject() throws Exception {
		AsyncTask t = task("retry", "echo", 1, -1, null);
		t.setParameters("a", "b");
		registry.add(t);
		Thread.sleep(4000);
		assertEquals(1, t.getRetryCount());
		TestNode.await(() -> t.getStatus() == AsyncTaskStatus.MAXRETRY);
		assertEquals(2, t.getRetryCount());
		assertEquals(IllegalArgumentException.class, t.getLastException().getClass());
		Thread.sleep(500);
		assertFalse(REC.rejected.contains(t));
		AsyncTask unlimited = new AsyncTask("unlimited", "echo", -1, -1);
		unlimited.setLastException(new IllegalStateException());
		assertTrue(unlimited.isPadding());
	}

	/** a task that outlives its ttl while executing is rejected as expired */
	@Test
	public void expiredIsRejected() throws Exception {
		AsyncTask t = task("expired", "own", 3, 1, "bean://asyncRecorder.slowFail");
		registry.add(t);
		assertSame(t, REC.rejected.poll(10, SECONDS));
		assertEquals(AsyncTaskStatus.EXPIRED, t.getStatus());
		assertEquals(1, t.getRetryCount());
	}

	/** shutdown ends the dispatch loop waiting for a task, so the registry's threads end */
	@Test
	public void shutdownEndsItsThreads() throws Exception {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		BlockingQueueAsyncTaskRegistry r = new BlockingQueueAsyncTaskRegistry();
		r.setExecutors(Collections.<AsyncTaskExecutor> singletonList(new DefaultAsyncTaskExecutor("own")));
		r.start();
		Set<Thread> started = new HashSet<>();
		TestNode.await(() -> {
			started.addAll(Thread.getAllStackTraces().keySet());
			started.removeAll(before);
			started.removeIf(t -> !t.getName().startsWith("ssdev-asyncTask-"));
			return !started.isEmpty();
		});
		r.shutdown();
		for (Thread t : started) {
			t.join(5000);
			assertFalse(t.getName(), t.isAlive());
		}
	}

	/** unknown executor: 404; empty executor id: refused */
	@Test
	public void unknownOrEmptyExecutorRefused() {
		assertEquals(AsyncTaskException.EXECUTOR_NOT_FOUND,
				assertThrows(AsyncTaskException.class, () -> registry.add(new AsyncTask("x", "nope"))).getCode());
		assertThrows(AsyncTaskException.class, () -> registry.add(new AsyncTask("y", "")));
	}
}
