/*
 * Writes the String view parameter as a text/plain body through the response writer, then closes
 * the writer.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.webserver.framework.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 纯文本视图
 */
public class PlainTextView extends AbstractView {

    private static Logger logger = LoggerFactory.get(PlainTextView.class);

    @Override
    public void render(Context c, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        super.render(c, req, rsp);

        if (logger.isDebugEnabled()) {
            logger.debug("render plain text view.");
        }

        // Replaces any content type applied by super.render; a view parameter that is not a String
        // fails the cast with ClassCastException.
        rsp.setContentType("text/plain");
        rsp.getWriter().write((String) c.viewParameter());
        closeResponseWriter(rsp);
    }
}
