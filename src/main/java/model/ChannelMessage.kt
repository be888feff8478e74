package model

/**
 * A message exchanged with the Dart side over the method channel.
 */
data class ChannelMessage<T>(val action: String, val code: String, val data: T?)
