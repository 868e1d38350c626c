/*
 * A base coroutine verticle that logs around start and stop, and leaves the real work to
 * startProcess and stopProcess overrides.
 */
package com.obvetix.cbt.print.client.components

import io.vertx.core.Promise
import io.vertx.kotlin.coroutines.CoroutineVerticle
import kotlinx.coroutines.launch

abstract class LoggingCoroutineVerticle : CoroutineVerticle(), LoggingAround {
    open val verticleName: String get() = this::class.java.simpleName

    /**
     * Runs start() in the verticle's coroutine scope and reports the outcome on the promise; on
     * any throwable it first logs and runs onStartFail, then fails the promise.
     */
    override fun start(startFuture: Promise<Void>?) {
        launch {
            try {
                start()
                startFuture?.complete()
            }catch (t: Throwable){
                fail(t)
                startFuture?.fail(t)
            }
        }
    }

    suspend fun fail(t: Throwable){
        logger.info("$verticleName start failed !!!")
        onStartFail(t)
    }

    open suspend fun onStartFail(t: Throwable){}

    /**
     * If startProcess throws, the started line is skipped and the error reaches the catch in
     * start(startFuture).
     */
    override suspend fun start(){
        logger.info("$verticleName starting ......")
        startProcess()
        logger.info("$verticleName started")
    }

    open suspend fun startProcess(){}

    override suspend fun stop(){
        logger.info("$verticleName stopping ......")
        stopProcess()
        logger.info("$verticleName stopped")
    }

    open suspend fun stopProcess(){}
}
