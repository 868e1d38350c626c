/*
 * applicationJson is the media type restGet and restPost pass to produces().
 */
package com.obvetix.cbt.print.client.components

object RouterConstants {
    const val contentType = "content-type"
    const val applicationJson = "application/json;charset=utf8"
}
