/*
 * Sort order made of a column name and a direction string that defaults to "desc".
 */
package com.obvetix.cbt.print.client.domain

data class SimpleQueryOrder(val column: String, val type: String = "desc")
