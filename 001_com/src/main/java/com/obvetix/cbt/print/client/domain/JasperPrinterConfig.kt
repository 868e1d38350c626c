/*
 * Ties a code to a printer name; the one-argument constructor leaves the printer empty.
 */
package com.obvetix.cbt.print.client.domain

class JasperPrinterConfig {
    lateinit var code:String
    lateinit var printer:String

    /**
     * Leaves both fields unset, so reading either before it is assigned throws.
     */
    constructor()

    constructor(code:String){
        this.code = code
        this.printer = ""
    }
}
