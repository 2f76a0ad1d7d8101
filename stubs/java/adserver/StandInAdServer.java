/*
 * Stand-in for the ad service (not the real one): a plain JDK HttpServer on 127.0.0.1, on a free
 * port, for the ad SDK's example and tests. Paths:
 *   /gateway              <response result="OK" adUrl="BASE" reportUrl="BASE"/>, BASE its own URL
 *   /xml/interstitialInfo <adInfo><ad id="" image="" link=""/>...</adInfo>, with the ads it is given
 *   /xml/report/show      "OK", and counts the report
 * Any other path answers 404.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInAdServer {
	private final HttpServer server;
	private final String adInfoXml;
	private final AtomicInteger requests = new AtomicInteger();
	private final AtomicInteger reports = new AtomicInteger();
	private volatile boolean gatewayGarbage;

	/**
	 * @param ads each ad as {id, image URL, link URL}
	 */
	public StandInAdServer(String[]... ads) throws IOException {
		StringBuilder xml = new StringBuilder("<adInfo>");
		for (String[] ad : ads)
			xml.append("<ad id=\"").append(ad[0]).append("\" image=\"").append(ad[1]).append("\" link=\"").append(ad[2]).append("\"/>");
		adInfoXml = xml.append("</adInfo>").toString();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gateway", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, gatewayGarbage ? "<<not xml" : "<response result=\"OK\" adUrl=\"" + baseUrl() + "\" reportUrl=\"" + baseUrl() + "\"/>");
			}
		});
		server.createContext("/xml/interstitialInfo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, adInfoXml);
			}
		});
		server.createContext("/xml/report/show", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reports.incrementAndGet();
				answer(ex, "OK");
			}
		});
	}

	private void answer(HttpExchange ex, String body) throws IOException {
		requests.incrementAndGet();
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:PORT/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String gatewayUrl() {
		return baseUrl() + "gateway";
	}

	/** Requests answered on the three paths. */
	public int requestCount() {
		return requests.get();
	}

	public int reportCount() {
		return reports.get();
	}

	/** When on, the gateway answers 200 with a body that is not XML. */
	public void setGatewayGarbage(boolean garbage) {
		gatewayGarbage = garbage;
	}
}
