/*
 * The callback handed to BillingService.requestUserInfo as its second argument.
 */
package purchase;

/**
 * Gets the bound user info and the purchase token of each paid purchase.
 */
public interface PurchaseListener {
    void onUserBound(String userInfo, String token);
}
