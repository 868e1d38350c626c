/*
 * Settings for one print client; the no-arg constructor leaves code and address unset until they
 * are assigned.
 */
package com.obvetix.cbt.print.client.domain

class CloudPrintClientConfig {
    lateinit var code: String;
    lateinit var address: String;
    var status: Boolean = false;
    var printer: String = "";

    constructor()

    constructor(code: String, address: String) {
        this.code = code;
        this.address = address;
    }
}
