/*
 * Jackson type token for reading a list of CloudPrintDsV2 items with its element type kept.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.fasterxml.jackson.core.type.TypeReference
import com.obvetix.cbt.print.client.domain.CloudPrintDsV2

internal class CloudPrintVerticleV2DatsType : TypeReference<List<CloudPrintDsV2>>()
