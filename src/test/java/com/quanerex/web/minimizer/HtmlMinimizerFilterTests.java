/*
 * Starts one embedded Jetty server on a free local port for all tests, with HtmlMinimizerFilter on
 * every request. A servlet answers with the same page through getWriter, or through
 * getOutputStream for paths ending in /stream. Each test fetches paths over HTTP and compares the
 * decoded body with the page as written or as minimized.
 */
package com.quanerex.web.minimizer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumSet;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.Assert;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs the filter in an embedded Jetty, registered as web.xml would.
public class HtmlMinimizerFilterTests {
	/**
	 * The non-ASCII letters test the charset handling; in MINIMIZED every run of newlines and
	 * spaces shrinks to one space, as between </p> and </body>, and the final newline is dropped.
	 */
	static final String PAGE = "<html>\n  <body>\n    <p>año  ñandú</p>\n  </body>\n</html>\n";
	static final String MINIMIZED = "<html> <body> <p>año ñandú</p> </body> </html>";
	static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; get() finds it through server.getURI().
		server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler();
		FilterHolder filter = context.addFilter(HtmlMinimizerFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("inclusion-patterns", ".*/raw/kept");
		filter.setInitParameter("exclusion-patterns", ".*\\.css$;.*/raw/.*");
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				if(request.getRequestURI().endsWith("/stream")) {
					byte[] body = PAGE.getBytes("UTF-8");
					response.setContentType("text/html;charset=UTF-8");
					// The declared length is the unminimized size; the body comes back whole only
					// because the wrapper ignores it.
					response.setContentLength(body.length);
					response.getOutputStream().write(body);
				} else {
					response.setContentType("text/html");
					response.getWriter().print(PAGE);
				}
			}
		}), "/*");
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	// The body, read in the charset that the response declares.
	private String get(String path) throws IOException {
		URLConnection connection = new URL(server.getURI().resolve(path).toString()).openConnection();
		String contentType = connection.getContentType();
		// Takes all text after "charset=", so "text/html;charset=UTF-8" gives "UTF-8"; every
		// tested response must therefore declare a charset.
		String charset = contentType.substring(contentType.indexOf("charset=") + 8);
		Scanner scanner = new Scanner(connection.getInputStream(), charset);
		try {
			// \A matches only at the start of input, so next() returns the whole body as one
			// token.
			return scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}

	@Test
	public void writerAndStreamPagesAreMinimized() throws IOException {
		Assert.assertEquals(MINIMIZED, get("/page"));
		Assert.assertEquals(MINIMIZED, get("/stream"));
	}

	@Test
	public void timeIsShownAfterMinimizing() throws IOException {
		String body = get("/page?minimizer=time");
		// The comment must follow the minimized body exactly once, with a whole number of
		// nanoseconds that has no leading zero.
		Assert.assertTrue(body, body.matches(Pattern.quote(MINIMIZED) + "<!-- minimized in [1-9][0-9]* ns -->"));
	}

	@Test
	public void disabledAndExcludedPagesComeBackAsWritten() throws IOException {
		Assert.assertEquals(PAGE, get("/page?minimizer=disable"));
		Assert.assertEquals(PAGE, get("/raw/page"));
		Assert.assertEquals(MINIMIZED, get("/raw/kept"));
	}
}
