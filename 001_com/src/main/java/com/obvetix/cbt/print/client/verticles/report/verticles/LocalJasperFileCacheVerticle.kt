/*
 * Ensures the reports directory exists and then watches it for file changes. A commons-vfs
 * DefaultFileMonitor walks the folder and its subfolders. It sends change, create and delete
 * events to one handler, which logs the file name, and the size when the file still exists.
 */
package com.obvetix.cbt.print.client.verticles.report.verticles

import com.obvetix.cbt.print.client.components.LoggingCoroutineVerticle
import com.obvetix.cbt.print.client.components.StaticCache
import java.nio.file.Paths
import org.apache.commons.vfs2.FileChangeEvent
import org.apache.commons.vfs2.FileListener
import org.apache.commons.vfs2.VFS
import org.apache.commons.vfs2.impl.DefaultFileMonitor

class LocalJasperFileCacheVerticle : LoggingCoroutineVerticle() {
    override suspend fun startProcess() {
        val manager = VFS.getManager()
        val path = Paths.get(StaticCache.reportsDir)
        val reportsFolder = manager.resolveFile(path.toUri())
        // The folder is created when the path is missing or is not a folder.
        if (!reportsFolder.exists() || !reportsFolder.isFolder()) {
            reportsFolder.createFolder();
        }
        val fileMonitor = DefaultFileMonitor(object : FileListener {
            override fun fileChanged(event: FileChangeEvent) {
                monitor(event)
            }

            override fun fileCreated(event: FileChangeEvent) {
                monitor(event)
            }

            override fun fileDeleted(event: FileChangeEvent) {
                monitor(event)
            }

            // All three event types go through this one method, so they are logged the same way.
            private fun monitor(event: FileChangeEvent) {
                val fileObject = event.fileObject
                val fileName = fileObject.name
                // a deleted file has no content to measure
                if (fileObject.exists()) logger.info(fileObject.content.size)
                logger.info(fileName)
            }
        })
        // Recursive mode also reports files inside nested subfolders.
        fileMonitor.setRecursive(true)
        fileMonitor.addFile(reportsFolder)
        // The monitor polls on its own thread, so startProcess returns right after starting it.
        fileMonitor.start()
    }
}
