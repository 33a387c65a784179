/*
 * Forwards the request to the resource path held in the view parameter and lets the container
 * serve it. When getRequestDispatcher yields null, the view logs the path and sends a 404.
 * ViewManager keeps one instance of it for the STATIC type.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.View;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 静态资源渲染
 */
public class StaticResourceView implements View {

    private static Logger logger = LoggerFactory.get(StaticResourceView.class);

    @Override
    public void render(Context context, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        String resource = (String) context.viewParameter();
        if (logger.isDebugEnabled()) {
            logger.debug("render static resource:" + resource);
        }
        // Unlike JSPView, no model entries are copied onto the request before the forward.
        RequestDispatcher rd = req.getRequestDispatcher(resource);
        if (rd == null) {
            logger.error("can not found static resource:" + resource);
            rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else {
            rd.forward(req, rsp);
        }
    }
}
