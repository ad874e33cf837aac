// Replacement for the report server client's run of a report: GETs it with its parameters.
package com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting;

import static com.jaspersoft.jasperserver.jaxrs.client.core.JasperserverRestClient.encode;

import com.jaspersoft.jasperserver.jaxrs.client.core.OperationResult;
import com.jaspersoft.jasperserver.jaxrs.client.core.Session;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.StringJoiner;

public class RunReportAdapter {

  private final Session session;
  private final StringJoiner path;

  RunReportAdapter(Session session, String reportFile) {
    this.session = session;
    this.path = new StringJoiner("&", "/rest_v2/reports" + reportFile + "?", "");
  }

  public RunReportAdapter parameter(String name, String... values) {
    for (String value : values) {
      path.add(encode(name) + "=" + encode(value));
    }
    return this;
  }

  /**
   * Buffers the whole report in memory, where the real client hands on the response's own stream.
   */
  public OperationResult<InputStream> run() {
    return new OperationResult<>(
        new ByteArrayInputStream(session.send(session.request(path.toString()))));
  }

}
