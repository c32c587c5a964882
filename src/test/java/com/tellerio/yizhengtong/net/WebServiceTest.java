/*
 * Runs WebService SOAP calls against a JDK HttpServer on a free loopback port. The handler records
 * each SOAPAction header together with the request body. Its reply envelope holds a base64 value
 * for getPhoto or text otherwise, followed by a second element, so the test can check that towebs
 * and towebsImg return only the first property. After the server stops, both calls to the same URL
 * must throw IOException, and the recorded requests must name the operation and carry the
 * arguments as arg0 and arg1.
 */
package com.tellerio.yizhengtong.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SOAP calls, against an endpoint served here. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	@Test
	public void callsCarryTheOperationAndArgsAndReturnTheFirstProperty() throws Exception {
		// The list must be thread-safe because the handler runs on server threads while the test
		// thread reads it.
		List<String> requests = new CopyOnWriteArrayList<>();
		// Port 0 lets the OS pick a free port, which is read back later through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			requests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + " " + body);
			// The base64 text is what towebsImg must turn into the bytes 1, 2, 3 asserted below.
			String first = body.contains("getPhoto") ? "<return xsi:type=\"xsd:base64Binary\">AQID</return>" : "<return>已认证</return>";
			byte[] answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
					+ "<soap:Body><r>" + first + "<other>x</other></r></soap:Body></soap:Envelope>").getBytes(UTF_8);
			// The content length is set to the exact body size so the client reads the whole
			// envelope.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/yzt";
			WebService service = new WebService();
			service.setOper_name("getState");
			service.setProperty(new Object[] {"13900000000", "pw"});
			assertEquals("已认证", service.towebs(url));
			service.setOper_name("getPhoto");
			service.setProperty(new Object[] {"13900000000"});
			assertArrayEquals(new byte[] {1, 2, 3}, service.towebsImg(url));
		} finally {
			// Stopping the server in finally frees the port even if an assertion above fails.
			server.stop(0);
		}
		// With the endpoint gone, the connection's own error reaches the caller.
		String gone = "http://127.0.0.1:" + server.getAddress().getPort() + "/yzt";
		assertThrows(IOException.class, () -> new WebService().towebs(gone));
		assertThrows(IOException.class, () -> new WebService().towebsImg(gone));
		// The requests are read only after both calls finish; index 0 is getState and index 1 is
		// getPhoto, in call order.
		String first = requests.get(0);
		assertTrue(first, first.startsWith(WebService.targetNamespace + "getState ") && first.contains("<getState ")
				&& first.contains(">13900000000</arg0>") && first.contains(">pw</arg1>"));
		assertTrue(requests.get(1).startsWith(WebService.targetNamespace + "getPhoto "));
	}
}
