/*
 * Streams a file from the local file system as the response body, with a Content-Disposition
 * header that makes the browser show it inline or download it. The file's URI comes from the
 * context's view parameter, and the suggested name and disposition come from context entries under
 * K_FILE_NAME and K_DOWNLOAD_METHOD. A missing parameter or a missing file answers 404.
 */
package com.mibenia.sharp.webserver.framework.view;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.util.IOUtil;
import com.mibenia.sharp.webserver.framework.Context;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 基于文件系统内容的流渲染
 */
public class FileView extends AbstractView {

    /**
     * 文件名称
     */
    public static final String K_FILE_NAME = "filename";

    /**
     * 下载方式，以表达式的方式，可以设置inline或者attachment
     * 如果是inline则立刻在浏览器页面呈现，如果是attachment则是弹出下载
     */
    public static final String K_DOWNLOAD_METHOD = "downloadMethod";

    /**
     * 以内联的方式下载：inline;
     */
    public static final String V_DOWNLOAD_METHOD_INLINE = "inline;";

    /**
     * 以附件的方式下载：attachment;
     */
    public static final String V_DOWNLOAD_METHOD_ATTACH = "attachment;";

    private static final Logger logger = LoggerFactory.get(FileView.class);

    /**
     * @param c               Web上下文
     * @param req             请求实例
     * @param rsp             响应实例
     * @throws Exception 异常
     */
    @Override
    public void render(Context c, HttpServletRequest req, HttpServletResponse rsp) throws Exception {
        super.render(c, req, rsp);

        // 获取文件URI
        String fileURI = (String) c.viewParameter();
        if (fileURI == null) {
            rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.info("rendering:" + fileURI);
        }

        // The string must be an absolute file: URI; a malformed one throws URISyntaxException, and
        // another scheme makes the File constructor throw IllegalArgumentException.
        URI uri = new URI(fileURI);
        File file = new File(uri);
        if (!file.exists()) {
            logger.warn("can not found file resource:" + fileURI);
            rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String fileName = (String) c.get(K_FILE_NAME);
        // Without a name the header still carries an empty filename, e.g. attachment;filename="".
        if (fileName == null) {
            fileName = "";
        }

        String downloadMethod = (String) c.get(K_DOWNLOAD_METHOD);
        if (downloadMethod == null) {
            downloadMethod = V_DOWNLOAD_METHOD_ATTACH;
        }

        // Re-reads each UTF-8 byte as one ISO-8859-1 character, so a header written as ISO-8859-1
        // sends the UTF-8 bytes unchanged; é becomes the two characters 0xC3 0xA9.
        fileName = new String(fileName.getBytes("UTF-8"), "ISO8859-1");
        rsp.setHeader("Content-Disposition", downloadMethod + "filename=\"" + fileName + "\"");

        FileInputStream fis = new FileInputStream(file);
        rsp.setHeader("Content-Length", String.valueOf(file.length()));

        try {
            IOUtil.copy(fis, rsp.getOutputStream());
        } finally {
            IOUtil.closeQuietly(fis);
        }
        // Reached only when the copy completes, closing the response stream after the whole file
        // is sent.
        IOUtil.closeQuietly(rsp.getOutputStream());
    }
}
