/*
 * Plain mutable holder of seven strings, each with an unchecked getter and setter; nothing is
 * computed or validated, so a field reads null until its setter is called and any value can be
 * stored and read back.
 */
package com.dalletia.bean;

public class TunnelResultConfig {

    private String current_user_url;

    private String home_page;

    private String http_proxy_pwd;

    /**
     * Port values are kept as strings, so a reader needing a number has to parse them and handle
     * null or non-numeric text itself.
     */
    private String httpproxy_port;

    private String sock5_port;

    private String socks5_pwd;

    private String socks5_uname;

    public String getCurrent_user_url() {
        return current_user_url;
    }

    public String getHome_page() {
        return home_page;
    }

    public String getHttp_proxy_pwd() {
        return http_proxy_pwd;
    }

    public String getHttpproxy_port() {
        return httpproxy_port;
    }

    public String getSock5_port() {
        return sock5_port;
    }

    public String getSocks5_pwd() {
        return socks5_pwd;
    }

    public String getSocks5_uname() {
        return socks5_uname;
    }

    public void setCurrent_user_url(String current_user_url) {
        this.current_user_url = current_user_url;
    }

    public void setHome_page(String home_page) {
        this.home_page = home_page;
    }

    public void setHttp_proxy_pwd(String http_proxy_pwd) {
        this.http_proxy_pwd = http_proxy_pwd;
    }

    public void setHttpproxy_port(String httpproxy_port) {
        this.httpproxy_port = httpproxy_port;
    }

    public void setSock5_port(String sock5_port) {
        this.sock5_port = sock5_port;
    }

    public void setSocks5_pwd(String socks5_pwd) {
        this.socks5_pwd = socks5_pwd;
    }

    public void setSocks5_uname(String socks5_uname) {
        this.socks5_uname = socks5_uname;
    }
}
