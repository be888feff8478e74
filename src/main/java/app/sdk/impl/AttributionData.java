/*
 * Parsed attribution config; the defaults mean callbacks are off and no source is known.
 */
package app.sdk.impl;

public class AttributionData {
    public boolean callbackEnabled = false;
    public String mediaSource = "";
    public String promotionPlatform = "";
}
