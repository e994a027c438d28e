/*
 * The name serves as both user id and nickname.
 */
package ru.threeguns.entity;

/** Stand-in for the platform SDK's signed-in player. */
public class User {

    private final String name;
    private final String token;

    public User(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getUserId() {
        return name;
    }

    public String getNickname() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
