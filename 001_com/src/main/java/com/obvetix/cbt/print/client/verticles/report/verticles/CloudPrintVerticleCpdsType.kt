/*
 * Jackson type token for reading a map from string keys to CloudPrintDs values, keeping generic
 * types that erasure would drop.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.fasterxml.jackson.core.type.TypeReference
import com.obvetix.cbt.print.client.domain.CloudPrintDs

internal class CloudPrintVerticleCpdsType : TypeReference<Map<String, CloudPrintDs>>()
