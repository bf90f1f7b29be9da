package com.renrolix.sdk;

class SdkStatus {

    /**
     * The floating menu shows only while a user is logged in.
     */
    public static boolean canShowFloatMenu() {
        return SdkData.getInstance().getUserManager().getCurrentUser() != null;
    }
}
