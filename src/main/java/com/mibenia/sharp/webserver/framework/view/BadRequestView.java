/*
 * Answers every request with a 400 status through sendError, ignoring the context, so the
 * container's error handling produces the body.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BadRequestView implements View {
    @Override
    public void render(Context context, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        rsp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }
}
