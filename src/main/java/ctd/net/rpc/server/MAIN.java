/*
 * Starts the process by building a Spring context from the classpath resource spring/spring.xml.
 */
package ctd.net.rpc.server;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MAIN {

	private static ApplicationContext appContext;

	public static void main(String[] args) {
		new ClassPathXmlApplicationContext("spring/spring.xml");
	}
}
