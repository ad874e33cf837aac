// Replacement for the report server client's settings: the server's address from "url".
package com.jaspersoft.jasperserver.jaxrs.client.core;

import java.util.Properties;

public record RestClientConfiguration(String url) {

  public static RestClientConfiguration loadConfiguration(Properties properties) {
    return new RestClientConfiguration(properties.getProperty("url"));
  }

}
