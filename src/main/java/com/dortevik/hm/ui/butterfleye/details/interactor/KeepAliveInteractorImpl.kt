/*
 * Starts keep-alive requests for one device id through the butterfleye manager and relays the
 * results through one shared wrapper to whichever listener is current. The wrapper is handed to
 * the manager on each start, and it reads the listener field at callback time, so changing the
 * field redirects later callbacks.
 */
package com.dortevik.hm.ui.butterfleye.details.interactor

import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.managers.ServiceManager

class KeepAliveInteractorImpl(private val deviceId: Long) : KeepAliveInteractor {
    override fun stopKeepAliveFor(reason: String) {
        // No-op
    }

    override fun clear() {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager).clear()
    }

    override fun startKeepAliveFor(listener: KeepAliveListener, reason: String) {
        // Stored before the manager call so callbacks that arrive during keepAliveWithUdid already
        // reach this listener.
        this.listener = listener
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager).keepAliveWithUdid(deviceId, reason, listenerWrapper)
    }

    override fun startKeepAlive(listener: KeepAliveListener) {
        this.listener = null
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager).keepAlive(deviceId, listenerWrapper)
    }

    /**
     * Readable from outside but only the start methods can change it.
     */
    var listener: KeepAliveListener? = null
        private set

    /**
     * One wrapper lives as long as this interactor; it forwards with safe calls, so any callback
     * that arrives while listener is null does nothing.
     */
    private val listenerWrapper = object : KeepAliveListener {
        override fun onKeepAliveWithCode(deviceId: Long, message: String?, code: Int?) {
            listener?.onKeepAliveWithCode(deviceId, message, code)
        }

        override fun onKeepAliveTimeout(deviceId: Long) {
            listener?.onKeepAliveTimeout(deviceId)
        }

        override fun onKeepAliveWithMessage(deviceId: Long, message: String?) {
            handleError(message)
            listener?.onKeepAliveWithMessage(deviceId, message)
        }

        override fun onKeepAlive(deviceId: Long) {
            listener?.onKeepAlive(deviceId)
        }
    }

    fun handleError(message: String?) {
        //TODO: implement proper handling error
    }
}
