// Replacement for the report server client: logs in over HTTP and hands on the session.
package com.jaspersoft.jasperserver.jaxrs.client.core;

import java.net.CookieManager;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.nio.charset.StandardCharsets;

/**
 * Posts form-encoded credentials to /rest_v2/login and returns a Session whose cookie manager
 * keeps any cookie set.
 */
public record JasperserverRestClient(RestClientConfiguration configuration) {

  public Session authenticate(String username, String password) {
    Session session = new Session(
        HttpClient.newBuilder().cookieHandler(new CookieManager()).build(), configuration.url());
    session.send(session.request("/rest_v2/login")
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(BodyPublishers.ofString(
            "j_username=" + encode(username) + "&j_password=" + encode(password))));
    return session;
  }

  public static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

}
