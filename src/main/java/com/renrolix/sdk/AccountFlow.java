/*
 * Account flow kinds; each constant's lowercased name selects AccountFlowDialog's title resource.
 */
package com.renrolix.sdk;

class AccountFlow {

    enum Type {
        LOGIN_ONE_KEY, BIND_ACCOUNT
    }
}
