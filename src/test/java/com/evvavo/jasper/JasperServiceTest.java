package com.evvavo.jasper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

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
    server = WikiHost.start(0, webapp.toString(), "jasperadmin", "secret");
    base = "http://localhost:" + server.getURI().getPort();
    Files.createDirectories(webapp.resolve("WEB-INF"));
    Files.writeString(webapp.resolve("WEB-INF/jasperserver.properties"),
        "url=" + base + "/jasperserver");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  private static HttpResponse<byte[]> get(String page) throws Exception {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + page)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
  }

  @Test
  void testListsContextKeys() throws Exception {
    String page = new String(get("/jasper").body());
    assertTrue(page.matches("SUCCESS! :-\\)<br />(response|wiki)<br />(response|wiki)<br />"));
  }

  @Test
  void reportStreamsInlinePdfOnlyAfterLogin() throws Exception {
    HttpResponse<byte[]> pdf = get("/jasper?report=/reports/hours&user=jasperadmin&password=secret");
    assertEquals(200, pdf.statusCode());
    assertTrue(pdf.headers().firstValue("Content-Type").get().startsWith("application/pdf"));
    assertEquals("inline; filename=\"report.pdf\"",
        pdf.headers().firstValue("Content-disposition").get());
    assertTrue(pdf.headers().firstValue("Last-Modified").isPresent());
    String text = new PDFTextStripper().getText(Loader.loadPDF(pdf.body()));
    assertTrue(text.contains("Report /reports/hours") && text.contains("hours: 8.25")
        && text.contains("total: 32.93"), text);

    HttpResponse<byte[]> refused = get("/jasper?report=/reports/hours&user=jasperadmin&password=x");
    assertTrue(refused.statusCode() >= 400 && !new String(refused.body()).startsWith("%PDF"));
  }

}
