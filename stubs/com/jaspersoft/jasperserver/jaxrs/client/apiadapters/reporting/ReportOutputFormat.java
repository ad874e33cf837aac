// Replacement for the report server client's output formats.
package com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting;

/**
 * Only PDF exists in this stub, while the real client's enum also offers formats such as HTML, XLS
 * and CSV.
 */
public enum ReportOutputFormat {
  PDF
}
