package com.elbeto.sdk.union.bridge;

/**
 * The union user the game gets on login: the user id and token of the verify answer.
 */
public class UserInfo {
    /**
     * Both are fixed at construction and may be empty when the verify answer lacks them.
     */
    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() { return userId; }
    public String getToken() { return token; }
}
