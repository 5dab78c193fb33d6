/*
 * Holds only a numeric user id, as SessionManager.getCurrentUser builds it.
 */
package com.lorrolin.common;

public class User {
    public int id;

    public User(int id) {
        this.id = id;
    }
}
