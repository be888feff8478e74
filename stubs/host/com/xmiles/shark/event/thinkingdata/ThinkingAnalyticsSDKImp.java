// Stand-in for xmiles Shark's ThinkingData hook: the app hands an implementation to Shark when
// events go to ThinkingData; the app's code calls no member of it.
package com.xmiles.shark.event.thinkingdata;

public interface ThinkingAnalyticsSDKImp {
}
