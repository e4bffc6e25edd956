/*
 * Stand-in for Firebase's InstanceIdResult (used by the push-notifications plugin): Firebase's
 * servers and Play services can't be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
