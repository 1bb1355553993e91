package com.game.sdk.domain;

/** The logged-in user, as the SDK's login stores it. */
public class UserInfo {
    public String uid;
    /**
     * appuid goes into the order as sdk_uid, and loginToken as token.
     */
    public String appuid;
    public String username;
    public String nickname;
    public String loginToken;
    public String gid;
    public String phone;
}
