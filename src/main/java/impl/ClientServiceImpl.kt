/*
 * ClientService declares no members, so this implementation needs no body.
 */
package impl

import service.ClientService

class ClientServiceImpl : ClientService
