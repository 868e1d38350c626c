/*
 * Wraps the Java Print Service lookup so callers can list installed printers, pick one by name, or
 * read the system default printer.
 */
package com.obvetix.cbt.print.client.verticles.report.components

import javax.print.PrintService
import javax.print.PrintServiceLookup

object PrinterUtils {
  fun findPrinters(): List<PrintService> {
    // Passing null flavor and attributes applies no filter, so every print service the system
    // reports is returned.
    return PrintServiceLookup.lookupPrintServices(null, null)
      .toList()
  }

  fun findServiceByName(name: String?): PrintService? {
    // A null name returns null without querying; otherwise the first service whose name equals it
    // exactly wins.
    return name?.let { findPrinters().firstOrNull { it.name == name } }
  }

  fun findPrinterNames(): List<String> {
    return PrinterUtils.findPrinters().map { it.name }
  }

  // null where the machine has no default printer
  fun findDefaultPrinter(): PrintService? {
    return PrintServiceLookup.lookupDefaultPrintService()
  }

  fun findDefaultPrinterName(): String? {
    return PrinterUtils.findDefaultPrinter()?.name
  }
}
