/*
 * Asks the client for HTTP Basic credentials by adding a WWW-Authenticate challenge header and
 * sending a 401, after applying the context's charset and content type.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.webserver.framework.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BasicAuthView extends AbstractView {

    @Override
    public void render(Context c, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        super.render(c, req, rsp);
        rsp.addHeader("WWW-Authenticate", "Basic realm=\"myrealm\"");
        rsp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
