/*
 * Runs JasperService end to end. WikiHost serves it at /jasper, beside a ReportServer at
 * /jasperserver, in one Jetty server on a free port, and a temporary web app folder gets
 * WEB-INF/jasperserver.properties with url pointing at that report server. The tests fetch /jasper
 * over HTTP: once without a report to check the test page, and once with a report to check that a
 * PDF comes back inline and that a wrong password gets none.
 */
package com.evvavo.jasper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WikiHost;

class JasperServiceTest {

  private static Server server;
  private static String base;

  @BeforeAll
  static void start(@TempDir Path webapp) throws Exception {
    // Port 0 lets Jetty pick a free port, which is read back through getURI. The user and password
    // given here are the only login ReportServer accepts.
    server = WikiHost.start(0, webapp.toString(), "jasperadmin", "secret");
    base = "http://localhost:" + server.getURI().getPort();
    // The properties file can only be written after start, because its url needs the port chosen
    // at start. It is still written before any test runs.
    Files.createDirectories(webapp.resolve("WEB-INF"));
    Files.writeString(webapp.resolve("WEB-INF/jasperserver.properties"),
        "url=" + base + "/jasperserver");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /**
   * Each call builds a new HttpClient without a cookie handler, so the test keeps no cookies from
   * one request to the next.
   */
  private static HttpResponse<byte[]> get(String page) throws Exception {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + page)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
  }

  @Test
  void testListsContextKeys() throws Exception {
    String page = new String(get("/jasper").body());
    // The regex accepts the keys response and wiki in either order, because the context is a
    // Hashtable and its iteration order is not fixed.
    assertTrue(page.matches("SUCCESS! :-\\)<br />(response|wiki)<br />(response|wiki)<br />"));
  }

  @Test
  void reportStreamsInlinePdfOnlyAfterLogin() throws Exception {
    var pdf = get("/jasper?report=/reports/hours&user=jasperadmin&password=secret");
    var headers = pdf.headers().map();
    assertEquals(200, pdf.statusCode());
    assertTrue(headers.get("content-type").get(0).startsWith("application/pdf"));
    assertEquals(List.of("inline; filename=\"report.pdf\""), headers.get("content-disposition"));
    assertTrue(headers.containsKey("last-modified"));
    String text = new PDFTextStripper().getText(Loader.loadPDF(pdf.body()));
    // ReportServer draws the report path followed by the raw query string it received, so this
    // text checks both the report and the exact parameters sent to the report server.
    assertTrue(text.contains("Report /reports/hours hours=8.25&total=32.93"), text);

    // A wrong password gets a 401 from the report server's login. The test only demands an error
    // status and a body that does not start like a PDF.
    var refused = get("/jasper?report=/reports/hours&user=jasperadmin&password=x");
    assertTrue(refused.statusCode() >= 400 && !new String(refused.body()).startsWith("%PDF"));
  }

}
