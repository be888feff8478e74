/*
 * Lazily wraps a SocketAdapter built by a SocketAdapterFactory: the factory decides which
 * SSLSockets match, and the first matching socket passed to getSelectedProtocol or configureTls
 * creates a single delegate that all later calls reuse. Until then those calls do nothing and
 * return null.
 */
package net.zenlenex

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * 通过 [SocketAdapterFactory] 适配 SSLSocket。
 */
class DelegatingSocketAdapter(
    private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {

    /**
     * Written only under the object lock inside initDelegate, which every call that needs it goes
     * through.
     */
    private var delegate: SocketAdapter? = null

    // 首次遇到匹配的 socket 时创建委托，之后一直复用
    @Synchronized
    private fun initDelegate(socket: SSLSocket): SocketAdapter? {
        // Once set, the delegate is returned for any later socket, matching or not.
        if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
            delegate = socketAdapterFactory.create(socket)
        }
        return delegate
    }

    /**
     * Asks the factory on each call and never creates the delegate.
     */
    override fun isSupported(sslSocket: SSLSocket): Boolean = socketAdapterFactory.matchesSocket(sslSocket)

    override fun isAvailable(): Boolean = true

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return initDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        initDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
    }

    /**
     * 创建 [SocketAdapter] 的工厂接口。
     */
    interface SocketAdapterFactory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean
        fun create(sslSocket: SSLSocket): SocketAdapter
    }
}
