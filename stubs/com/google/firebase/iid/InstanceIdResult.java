// Stand-in for Firebase's InstanceIdResult: the install's token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String mToken;

    InstanceIdResult(String pToken) {
        mToken = pToken;
    }

    public String getToken() {
        return mToken;
    }
}
