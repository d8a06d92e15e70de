package com.dravanex.golearningbus.feature.removeAds;

/**
 * Posted on the EventBus when the purchase state may have changed.
 */
public class InAppPurchaseEvent {
}
