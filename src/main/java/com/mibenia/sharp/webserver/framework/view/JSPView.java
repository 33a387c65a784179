/*
 * Renders a JSP page: every model entry from the context becomes a request attribute, then the
 * request is forwarded to the path in the view parameter. A 404 is sent instead when no dispatcher
 * is found for that path.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.View;

import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP网页渲染
 */
public class JSPView implements View {

    public static final String NAME = "jsp";
    private static final Logger logger = LoggerFactory.get(JSPView.class);

    @Override
    public void render(Context context, HttpServletRequest req, HttpServletResponse rsp) throws Exception {

        String resource = (String) context.viewParameter();
        Map<String, Object> modelMap = context.modelMap();

        if (logger.isDebugEnabled()) {
            logger.debug("rendering:" + resource);
        }

        // 设置请求参数
        for (Map.Entry<String, Object> model : modelMap.entrySet()) {
            req.setAttribute(model.getKey(), model.getValue());
        }

        RequestDispatcher rd = req.getRequestDispatcher(resource);
        if (rd == null) {
            logger.error("can not found jsp resource:" + resource);
            rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else {
            rd.forward(req, rsp);
        }
    }
}
