/*
 * Base for views that first copy the charset and content type from the Context onto the response
 * and then write their own output, so subclasses call super.render before writing. It also gives
 * them resource lookup through a servlet context, which must be set with setServletContext before
 * getResource or getResourceAsStream is used.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.webserver.framework.Context;
import com.mibenia.sharp.webserver.framework.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 渲染视图抽象实现
 */
public abstract class AbstractView implements View {

    protected ServletContext servletContext;

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * @param webContext      网页上下文对象
     * @param req             请求对象
     * @param rsp             响应对象
     * @throws Exception 可能抛出的传递异常
     */
    @Override
    public void render(Context webContext, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        // Each setting is applied only when the context supplies one, so a null leaves whatever
        // the response already has.
        if (webContext.charsetEncoding() != null) {
            rsp.setCharacterEncoding(webContext.charsetEncoding());
        }
        if (webContext.contentType() != null) {
            rsp.setContentType(webContext.contentType());
        }
    }

    /**
     * 获取资源统一接口
     * @param path 路径，遵循servlet规范，以/开头
     * @return 返回URL表达式
     * @throws MalformedURLException
     */
    protected URL getResource(String path) throws MalformedURLException {
        return getServletContext().getResource(path);
    }

    protected InputStream getResourceAsStream(String path) {
        return getServletContext().getResourceAsStream(path);
    }

    /**
     * Closing the writer ends the text body, so this is the last step of a view that writes
     * through getWriter.
     */
    protected void closeResponseWriter(HttpServletResponse rsp) throws IOException {
        rsp.getWriter().close();
    }
}
