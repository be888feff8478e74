/*
 * Satisfies BaseProvider by creating a new ClientServiceImpl each time createService is called.
 */
package app.provider

import base.BaseProvider
import impl.ClientServiceImpl
import service.ClientService

class ClientProvider : BaseProvider<ClientService>() {
    override fun createService(): ClientService = ClientServiceImpl()
}
