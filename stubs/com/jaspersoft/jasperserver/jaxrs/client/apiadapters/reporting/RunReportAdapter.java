// Replacement for the report server client's run of a report: GETs it with its parameters.
package com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting;

import static com.jaspersoft.jasperserver.jaxrs.client.core.JasperserverRestClient.encode;

import com.jaspersoft.jasperserver.jaxrs.client.core.OperationResult;
import com.jaspersoft.jasperserver.jaxrs.client.core.Session;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RunReportAdapter {

  private final Session session;
  private final StringBuilder path = new StringBuilder("/rest_v2/reports");
  private char separator = '?';

  RunReportAdapter(Session session, String reportFile) {
    this.session = session;
    path.append(reportFile);
  }

  public RunReportAdapter parameter(String name, String... values) {
    for (String value : values) {
      path.append(separator).append(encode(name)).append('=').append(encode(value));
      separator = '&';
    }
    return this;
  }

  public OperationResult<InputStream> run() {
    return new OperationResult<>(
        new ByteArrayInputStream(session.send(session.request(path.toString()))));
  }

}
