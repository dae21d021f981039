/*
 * Starts a Spring application context from the classpath XML file ctd/spring/spring-demo.xml.
 */
package ctd.spring;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ClientTester {

	public static void main(String[] args) throws Exception {
		// The constructor itself loads the XML and creates its non-lazy singleton beans.
		@SuppressWarnings("unused")
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("ctd/spring/spring-demo.xml");
	}

}
