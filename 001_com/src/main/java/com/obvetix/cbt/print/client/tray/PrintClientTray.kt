/*
 * Shows a system tray icon that reflects whether the report server is running, and turns popup
 * menu clicks into Vert.x event bus publications. The icon, images and menu items are held in the
 * companion object, so every instance shares them. Construction puts the icon in the tray with
 * only the config item; startup must then be called to attach click handlers and subscribe to the
 * local "reportServerStarted" and "reportServerStopped" addresses, and configServerStarted adds
 * the other items. Status updates read StaticCache.reportServer.running, and two coroutine helpers
 * animate the label or icon until their Deferred is cancelled.
 */
package com.obvetix.cbt.print.client.tray

import com.obvetix.cbt.print.client.components.StaticCache
import com.obvetix.cbt.print.client.verticles.TrayVerticle
import io.vertx.core.eventbus.EventBus
import java.awt.Desktop
import java.awt.Image
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class PrintClientTray(val eventBus: EventBus,override val coroutineContext: CoroutineContext) : CoroutineScope{
    companion object{
        val imageOpened: Image = getImage("/images/printerOpened.png")
        val imageClosed: Image = getImage("/images/printerClosed.png")
        val pop = PopupMenu() //右键弹出菜单
        val webConfigLabel = "打开设置网站"
        val openWebConfig = MenuItem("启动配置服务......")
        val openServer = MenuItem("启动报表服务")
        val reStart = MenuItem("重启报表服务")
        val checkUpdate = MenuItem("检查更新")
        val exitAll = MenuItem("退出")
        /**
         * The icon starts with the closed image, matching the stopped state, and opens the shared
         * popup menu.
         */
        val trayIcon = TrayIcon(imageClosed, "打印客户端",pop)

        /**
         * Scales the classpath image to 16x16, or to 32x32 when the os.name property contains
         * "mac" in any case.
         */
        fun getImage(path: String): Image {
            val url = javaClass.getResource(path)
            var size = 16 // default size
            val os: String = System.getProperty("os.name")
            if (os.lowercase(Locale.ROOT).indexOf("mac") > -1) {
                size = 32 // on mac
            }
            return Toolkit.getDefaultToolkit().getImage(url).getScaledInstance(size, size, 32)
        }
    }
    /**
     * Only the config item is added here, so the menu holds that single entry until
     * configServerStarted appends the rest.
     */
    init {
        pop.add(openWebConfig)
        val systemTray = SystemTray.getSystemTray()
        systemTray.add(trayIcon)
    }

    fun startup(){
        addActionListeners()
        listenEvent(eventBus)
    }


    fun listenEvent(eventBus: EventBus){
        eventBus.localConsumer<String>("reportServerStarted" ) {
            syncServerStatus()
        }
        eventBus.localConsumer<String>("reportServerStopped" ) {
            syncServerStatus()
        }
    }


    fun addActionListeners(){
        openWebConfig.addActionListener{
            val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(TrayVerticle.webAddress)
            }else notifyError("请自行打开浏览器浏览${TrayVerticle.webAddress}")
        }
        // Publishes false to the address findEventAddress picks, so the one item stops a running
        // server and starts a stopped one.
        openServer.addActionListener { _->
            eventBus.publish(findEventAddress(),false)
        }
        exitAll.addActionListener {
            eventBus.publish("exitAll","")
        }
        reStart.addActionListener {
            eventBus.publish("reStart","")
        }
        checkUpdate.addActionListener {
            eventBus.publish("checkUpdate","")
        }
    }

    fun findEventAddress():String{
        if(StaticCache.reportServer.running){
            return "stopReportServer";
        }else{
            return "startReportServer"
        }
    }

    fun notifyError(text: String?){
        trayIcon.displayMessage( "错误",text,TrayIcon.MessageType.ERROR)
    }
    fun displayInfo(text: String?){
        trayIcon.displayMessage( "提示",text,TrayIcon.MessageType.INFO)
    }


    /**
     * The consumers ignore the message body; the icon and label follow the shared cache flag
     * instead.
     */
    fun syncServerStatus(){
        if(StaticCache.reportServer.running){
            serverStarted()
        }else{
            serverClosed()
        }
    }


    /**
     * The item stays disabled while the loop runs; the loop has no exit of its own, so it ends
     * only when the returned Deferred is cancelled.
     */
    fun loadingConfigServerAsync():Deferred<Unit> {
        openWebConfig.isEnabled = false
        val label = "配置页面启动中"
        return async(Dispatchers.IO){
            var i = 0
            var doAdd = false
            while (true){
                if(doAdd){
                    openWebConfig.label= openWebConfig.label+"."
                    // Dots build up while i runs from 1 to 5, so the label shows up to five dots;
                    // on the sixth append i is 6, and continue skips the delay, so the base label
                    // replaces it at once.
                    if(i>5) {
                        // restart from the base label right away
                        doAdd = false
                        continue
                    }
                }else{
                    openWebConfig.label = label
                    i = 0
                }
                i++
                delay(300)
                doAdd = true
            }
        }
    }
    /**
     * Restores the label and enabled state set aside by loadingConfigServerAsync, then appends the
     * remaining items below the config entry.
     */
    fun configServerStarted(){
        openWebConfig.label = webConfigLabel
        openWebConfig.isEnabled = true
        pop.add(openServer)
        pop.add(reStart)
        pop.add(checkUpdate)
        pop.add(exitAll)
    }
    fun serverStarted(){
        serverRunningImage(true)
        openServer.label = "关闭报表服务"
    }
    fun serverClosed(msg: String?=null){
        serverRunningImage(false)
        openServer.label = "启动报表服务"
        // An error balloon appears only for a non-null, non-empty message; null or "" just updates
        // the icon and label.
        if(msg?.isNotEmpty() == true){
            notifyError(msg)
        }
    }

    fun serverRunningImage(success: Boolean){
        trayIcon.image = if(success) imageOpened else imageClosed
    }

    /**
     * Swaps the two images every 500 ms, one full blink per second, until cancelled, leaving
     * whichever image was set last.
     */
    fun blingImageAsync(): Deferred<Unit> {
        return async(Dispatchers.IO){
            var isOpened = false
            while(true){
                if(isOpened){
                    trayIcon.image = imageClosed
                    delay(500)
                    isOpened = false
                }else{
                    trayIcon.image = imageOpened
                    delay(500)
                    isOpened = true
                }
            }

    }
    }
}
