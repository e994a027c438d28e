package ru.threeguns.event.handler;

import ru.threeguns.entity.User;

/** Stand-in for the platform SDK's sign-out handler. */
public abstract class UserLogoutHandler {

    protected abstract void onLogoutSuccess(User user);

    protected abstract void onUserNotLogin();

    /** How the SDK hands on a sign-out; user is null when nobody was signed in. */
    public final void logoutResult(User user) {
        if (user == null) {
            onUserNotLogin();
        } else {
            onLogoutSuccess(user);
        }
    }
}
