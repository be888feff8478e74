/*
 * Mutable record of one ad impression's placement, user, country, type, source, revenue and
 * precision.
 */
package com.ad.provider.core

data class AdImpressionData(
    var adPlacementId:String="",
) {
    var userId: String = ""

    var countryCode: String = ""

    /**
     * 广告位类型
     */
    var adTypeName:String="";

    var adSourceName: String = ""

    var adSourceId: String = ""

    var adRevenue: Double = 0.0

    var adPrecision: String = ""
}
