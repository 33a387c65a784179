/*
 * Writes a request's result as JSON. After the base view's render, it deep-serializes the
 * context's view parameter, or the model map when that is null, with flexjson, then closes the
 * response writer.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.webserver.framework.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import flexjson.JSONSerializer;

/**
 * JSON自动转换视图, viewParameter 上的对象(没有则为 modelMap)转换为 JSON 输出
 */
public class JSONView extends AbstractView {

    private static Logger logger = LoggerFactory.get(JSONView.class);

    @Override
    public void render(Context c, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        super.render(c, req, rsp);

        if (logger.isDebugEnabled()) {
            logger.debug("render json view.");
        }

        Object obj = c.viewParameter();
        if (obj == null) {
            obj = c.modelMap();
        }
        // application/json is set only when the context names no content type of its own; the
        // *.class exclusion keeps getClass values out of the output.
        if (c.contentType() == null) {
            rsp.setContentType("application/json");
        }
        rsp.getWriter().write(new JSONSerializer().exclude("*.class").deepSerialize(obj));
        closeResponseWriter(rsp);
    }
}
