// Replacement for the report server client's session: an HTTP client that keeps the cookies.
package com.jaspersoft.jasperserver.jaxrs.client.core;

import com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting.ReportingService;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Prefixes each path with the server address and sends requests synchronously, turning non-200
 * answers and I/O failures into IllegalStateException.
 */
public record Session(HttpClient client, String url) {

  public ReportingService reportingService() {
    return new ReportingService(this);
  }

  public void logout() {
    send(request("/logout"));
  }

  public HttpRequest.Builder request(String path) {
    return HttpRequest.newBuilder(URI.create(url + path));
  }

  // Throws when the server answers other than 200.
  public byte[] send(HttpRequest.Builder request) {
    HttpRequest sent = request.build();
    try {
      HttpResponse<byte[]> response = client.send(sent, HttpResponse.BodyHandlers.ofByteArray());
      if (response.statusCode() != 200) {
        throw new IllegalStateException(sent + " answered " + response.statusCode());
      }
      return response.body();
    } catch (IOException | InterruptedException exc) {
      throw new IllegalStateException(exc);
    }
  }

}
