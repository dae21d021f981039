/*
 * Checks how the ServiceDesc of hello.helloBean resolves methods, both by descriptor text and by
 * the runtime arguments of a call. It also checks how a Methods list indexes its entries, and that
 * the desc text parses back into an equal ServiceDesc. The bean is fetched once, after the test
 * node starts, using the & prefix. That prefix returns the factory object registered under the
 * name rather than the bean it produces.
 */
package ctd.net.rpc.desc.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import ctd.net.rpc.test.HelloBean;
import ctd.spring.AppDomainContext;
import ctd.spring.TestNode;

public class ServiceDescTest {

	private static ServiceDesc hello;

	@BeforeClass
	public static void start() throws Exception {
		TestNode.start();
		hello = (ServiceDesc) AppDomainContext.getBean("&hello.helloBean");
	}

	@Test
	public void overloadsHaveTheirOwnDescAndArgumentsPickOne() {
		// A descriptor is the method name followed by the fully qualified parameter types, with
		// arrays written as int[].
		String three = "doNothing(java.lang.String,int[],java.lang.Long)";
		assertNotNull(hello.getMethodByDesc("doNothing(int)"));
		assertNotNull(hello.getMethodByDesc(three));
		assertNotNull(hello.getMethodByDesc("env(int,java.lang.String,long)"));
		assertEquals("doNothing(int)", hello.getCompatibleMethod("doNothing", new Object[] { 5 }).desc());
		// nulls fit any reference parameter, so two nulls around an int[] still select the
		// three-argument overload by count and types.
		assertEquals(three, hello.getCompatibleMethod("doNothing", new Object[] { null, new int[0], null }).desc());
		assertEquals(three, hello.getCompatibleMethod("doNothing", new Object[] { "a", new int[] { 1 }, 2L }).desc());
		// A single null can't match doNothing(int) because a primitive parameter needs a value,
		// and a String doesn't fit int either.
		assertNull(hello.getCompatibleMethod("doNothing", new Object[] { null }));
		assertNull(hello.getCompatibleMethod("doNothing", new Object[] { "a" }));
		// An Integer 2 in the Long position doesn't fit, because boxed types aren't widened, so no
		// overload matches.
		assertNull(hello.getCompatibleMethod("doNothing", new Object[] { "a", new int[0], 2 }));
		assertNull(hello.getCompatibleMethod("nothing", new Object[0]));
		// A null argument array is treated as no arguments.
		assertEquals("sayHello()", hello.getCompatibleMethod("sayHello", null).desc());
	}

	/** The index a method is given is its place in the list, also when overloads stand apart. */
	@Test
	public void methodAtItsIndex() throws Exception {
		MethodDesc two = new MethodDesc(HelloBean.class.getMethod("doNothing", String.class, int[].class, Long.class));
		Methods ms = new Methods(Arrays.asList(new MethodDesc(HelloBean.class.getMethod("doNothing", int.class)),
				new MethodDesc(HelloBean.class.getMethod("sayHello")), two));
		assertEquals(two, ms.getMethodAt(2));
	}

	@Test
	public void descTextParsesBackToAnEqualService() throws Exception {
		// Parsing the desc text rebuilds a desc equal to the bean's, overloads included, so
		// argument matching still works on the copy.
		ServiceDesc s = ServiceDesc.parse(hello.getDesc());
		assertEquals(hello, s);
		assertNotNull(s.getCompatibleMethod("doNothing", new Object[] { "a", new int[0], 2L }));
		// Parameters are part of the desc text and of equality, so once balance is added the
		// parsed copy keeps it and differs from the original.
		s.setParameters(Collections.singletonMap("balance", "random"));
		ServiceDesc back = ServiceDesc.parse(s.getDesc());
		assertEquals(s, back);
		assertEquals("random", back.getParameter("balance"));
		assertNotEquals(hello, back);
		try {
			// Parsing resolves parameter types as classes, so an unknown type makes parse throw
			// ClassNotFoundException.
			ServiceDesc.parse(hello.getDesc().replace("java.lang.Long", "no.such.Type"));
			fail();
		} catch (ClassNotFoundException e) {
		}
	}
}
