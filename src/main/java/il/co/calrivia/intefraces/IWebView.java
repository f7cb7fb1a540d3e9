/*
 * Supplies the cookie list and the host URL that a web view needs in order to share the request
 * client's session.
 */
package il.co.calrivia.intefraces;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Session cookies of the request client and the host they belong to, handed on to web views.
 */
public interface IWebView {

    List<Cookie> getCocCookieList();

    String getBaseHostUrl();
}
