/*
 * Jackson type token for reading one CloudPreviewDsV2 object.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.fasterxml.jackson.core.type.TypeReference
import com.obvetix.cbt.print.client.domain.CloudPreviewDsV2

internal class CloudPrintVerticleV2DatType : TypeReference<CloudPreviewDsV2>()
