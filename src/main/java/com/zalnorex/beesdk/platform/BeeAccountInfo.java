/*
 * Mutable holder pairing an account name with its stored password value; both start null and are
 * read and changed only through the getters and setters.
 */
package com.zalnorex.beesdk.platform;

/**
 * A saved account: name and (hashed) password
 */
public class BeeAccountInfo {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
