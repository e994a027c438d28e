package ru.threeguns.event.handler;

import ru.threeguns.entity.User;

/** Stand-in for the platform SDK's sign-in handler. */
public abstract class UserLoginHandler {

    protected abstract void onLoginSuccess(User user, boolean isFirstLogin);

    protected abstract void onLoginFailed();

    protected abstract void onUserCancel();

    /** How the SDK hands on a successful sign-in. */
    public final void loginSuccess(User user, boolean isFirstLogin) {
        onLoginSuccess(user, isFirstLogin);
    }
}
