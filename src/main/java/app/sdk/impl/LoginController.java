/*
 * Login entry points; LoginManager needs setApi to run before any login request.
 */
package app.sdk.impl;

public interface LoginController {
    void setApi(AccountApiClient api);
    void startLogin();
    void ensureLogin();
}
