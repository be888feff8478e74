package model

/**
 * The shared reply payload of ChannelMessage.
 */
data class MessageModel(val message: String, val value: String)
