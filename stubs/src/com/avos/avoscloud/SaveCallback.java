/*
 * Stand-in for the LeanCloud Android storage SDK (com.avos.avoscloud), which no registry here serves.
 * Objects live in a local JSON store in the app's files dir (kept across restarts); queries filter,
 * order, skip and limit it; callbacks arrive on the main thread. Sign-in accepts the auth data.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
