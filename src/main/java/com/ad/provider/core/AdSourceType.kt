/*
 * A plain enum with no data, so a Kotlin when used as an expression must cover all six constants.
 */
package com.ad.provider.core

/**
 * The ad SDK that AdProviderFactory initialises; both Shark variants share SharkProvider.
 */
enum class AdSourceType {
    APPLOVIN_MAX,
    IRON_SOURCE,
    SURFING,
    SHARK_MAX,
    SHARK_IRON_SOURCE,
    TOP_ON
}
