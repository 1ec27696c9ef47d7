/*
 * Holds the three account endpoint addresses. Each is built once from the base URL, when the
 * interface is first used.
 */
package rich;

public interface AccountUrls {
    String touristLoginUrl = AppContextHolder.getBaseUrl() + "/xyx_sdk/user/tourist_login";
    String refreshTokenUrl = AppContextHolder.getBaseUrl() + "/xyx_sdk/user/refresh_token";
    String authLoginUrl = AppContextHolder.getBaseUrl() + "/xyx_sdk/user/auth_login";

}
