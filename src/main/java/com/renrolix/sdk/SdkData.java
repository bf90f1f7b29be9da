/*
 * Process-wide holder of the current user. UserManager keeps one User or null, and SdkStatus reads
 * null as no login, so the floating menu is not shown.
 */
package com.renrolix.sdk;

/**
 * The SDK's runtime data: the current user.
 */
public class SdkData {
    private static final SdkData instance = new SdkData();
    private final UserManager userManager = new UserManager();

    public static SdkData getInstance() {
        return instance;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public static class UserManager {
        /**
         * Starts null, so no user exists until setCurrentUser is called; the tests set one before
         * showing the floating menu.
         */
        private User currentUser;

        public User getCurrentUser() {
            return currentUser;
        }

        public void setCurrentUser(User user) {
            this.currentUser = user;
        }
    }

    public static class User {
        private final String token;

        public User(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
