/*
 * Plain holder for one row of the oauth table: aid, name and pin.
 */
package com.welvaza.tpon.oauth;

/**
 * OAuthのデータ
 */
public class OAuthData {
    public int aid;
    public String name;
    public String pin;
}
