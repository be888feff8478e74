/*
 * Defines what an SSLSocket adapter offers: support and availability checks, TLS setup with a
 * hostname and protocol list, and reading the chosen protocol.
 */
package net.zenlenex

import okhttp3.Protocol
import javax.net.ssl.SSLSocket

/**
 * 适配 [SSLSocket] 的接口。
 */
interface SocketAdapter {
    fun isSupported(sslSocket: SSLSocket): Boolean
    fun isAvailable(): Boolean
    fun getSelectedProtocol(sslSocket: SSLSocket): String?
    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}
