/*
 * Labels used by the system tray menu and its dialogs, kept as compile-time string constants so
 * menu items and the code handling them can compare the same literal.
 */
package com.obvetix.cbt.print.client.tray.constants

object TrayConstants {
    const val hide_log = "Hide Logs"
    const val show_log = "Show Logs"
    const val open_print_web = "Open Print Web"
    const val start_print_server = "Open Print Server 打开"
    const val stop_print_server = "Close Print Server"
    const val start_print_server_ssl = "Open Print Server 打开Https"
    const val stop_print_server_ssl = "Close Print ServerHttps"
    const val open_sync_tool = "Open Print SyncTool"
    const val close_sync_tool = "Close Print SyncTool"
    const val warn = "警告"
    const val stop_and_exit = "Stop Server And Exit"
    const val print_client = "Print Client"
}
