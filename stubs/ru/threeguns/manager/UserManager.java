package ru.threeguns.manager;

import android.app.Activity;

import java.util.UUID;

import ru.threeguns.entity.User;
import ru.threeguns.event.handler.UserLoginHandler;
import ru.threeguns.event.handler.UserLogoutHandler;

/**
 * Stand-in for the platform SDK's account service: it signs in the player named by the system
 * property tg.player (default "player"), with a fresh token at each sign-in.
 */
public class UserManager {

    public interface OnUserLogoutListener {
        void onUserLogoutInternel(User user);
    }

    private OnUserLogoutListener onUserLogoutListener;
    private User user;
    private boolean signedInBefore;

    public void setOnUserLogoutListener(OnUserLogoutListener listener) {
        onUserLogoutListener = listener;
    }

    public void requestLogin(Activity activity, UserLoginHandler handler) {
        user = new User(System.getProperty("tg.player", "player"), UUID.randomUUID().toString());
        boolean isFirstLogin = !signedInBefore;
        signedInBefore = true;
        handler.loginSuccess(user, isFirstLogin);
    }

    public void requestLogout(UserLogoutHandler handler) {
        handler.logoutResult(signOut());
    }

    /** The toolbar's Logout button: signs out and tells the logout listener. */
    public void logoutFromToolbar() {
        User signedOut = signOut();
        if (signedOut != null && onUserLogoutListener != null) {
            onUserLogoutListener.onUserLogoutInternel(signedOut);
        }
    }

    private User signOut() {
        User signedOut = user;
        user = null;
        return signedOut;
    }
}
