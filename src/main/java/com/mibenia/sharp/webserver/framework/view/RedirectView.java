/*
 * Sends a redirect to the view parameter's path, resolved under the application's context path.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView implements View {

    private static final Logger logger = LoggerFactory.get(RedirectView.class);

    @Override
    public void render(Context context, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        String res = (String) context.viewParameter();
        if (logger.isDebugEnabled()) {
            logger.debug("render redirect view:" + res);
        }
        // The context path is prefixed as is, so the parameter should start with a slash: context
        // /app and parameter /login give /app/login.
        rsp.sendRedirect(req.getContextPath() + "" + res);
    }
}
