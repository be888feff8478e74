package service

/**
 * The service ClientProvider creates.
 */
interface ClientService
