/*
 * Holds a user's account and login details as a Serializable bean. The constructor fills only
 * userid and four fb-prefixed strings. Email, session, balance, activity, premium and
 * tele_username are set afterwards through setters, while via, balance and is_active start from
 * field defaults.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class UserObject implements Serializable{

    /**
     * Fixed so that stored instances stay readable after compatible field changes; changing this
     * number makes previously serialized objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5666164310622184302L;

    String userid;
    String email;

    /**
     * Starts at 1 and the constructor does not touch it, so it stays 1 until setVia is called.
     */
    int via = 1;

    String fbUsername;
    String fbId;
    String fbToken;
    String fbAvatarUrl;
    String session;
    double balance = 0;

    /**
     * is_active begins at 1, while premium_type, premium_start and premium_end begin at 0 and
     * tele_username at null, because the constructor sets none of them.
     */
    private int is_active = 1;
    private int premium_type;
    private long premium_start;
    private long premium_end;
    private String tele_username;

    /**
     * Parameter order differs from assignment order: fbId comes second and fbUsername fourth, so
     * callers must pass values by position exactly as declared.
     */
    public UserObject(String userid,String fbId,String fbToken,String fbUsername,String fbAvatarUrl)
    {
        this.userid = userid;
        this.fbUsername = fbUsername;
        this.fbId = fbId;
        this.fbToken = fbToken;
        this.fbAvatarUrl = fbAvatarUrl;
    }

    public double getBalance() {
        return balance;
    }

    public String getEmail() {
        return email;
    }

    public String getFbAvatarUrl() {
        return fbAvatarUrl;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFbToken() {
        return fbToken;
    }

    public String getFbUsername() {
        return fbUsername;
    }

    public int getIs_active() {
        return is_active;
    }

    public long getPremium_end() {
        return premium_end;
    }

    public long getPremium_start() {
        return premium_start;
    }

    public int getPremium_type() {
        return premium_type;
    }

    public String getSession() {
        return session;
    }

    public String getTele_username() {
        return tele_username;
    }

    public String getUserid() {
        return userid;
    }

    public int getVia() {
        return via;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbAvatarUrl(String fbAvatarUrl) {
        this.fbAvatarUrl = fbAvatarUrl;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public void setFbUsername(String fbUsername) {
        this.fbUsername = fbUsername;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public void setPremium_end(long premium_end) {
        this.premium_end = premium_end;
    }

    public void setPremium_start(long premium_start) {
        this.premium_start = premium_start;
    }

    public void setPremium_type(int premium_type) {
        this.premium_type = premium_type;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTele_username(String tele_username) {
        this.tele_username = tele_username;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVia(int via) {
        this.via = via;
    }
}
