package com.game.sdk.domain;

/** Whether the user must pass real-name checking ("1") before paying, and the page for it. */
public class GameRealName {
    private String is_auth;
    /**
     * Skipping is offered only when this is "1", compared as text.
     */
    private String is_skip;
    private String web;
    private String auth_text;

    public String getIs_auth() { return is_auth; }
    public String getIs_skip() { return is_skip; }
    public String getWeb() { return web; }
    public String getAuth_text() { return auth_text; }
}
