/*
 * Keeps one shared instance of each built-in view in an array indexed by the type constants below,
 * so callers fetch a view by number instead of creating one per request. The single manager is
 * built lazily through a holder class. Every caller gets the same view objects, so any per-request
 * data must reach a view through the Context passed to render.
 */
package com.mibenia.sharp.webserver.framework;

import com.mibenia.sharp.webserver.framework.view.BadRequestView;
import com.mibenia.sharp.webserver.framework.view.FileView;
import com.mibenia.sharp.webserver.framework.view.ForbiddenView;
import com.mibenia.sharp.webserver.framework.view.JSONView;
import com.mibenia.sharp.webserver.framework.view.JSPView;
import com.mibenia.sharp.webserver.framework.view.NotFoundView;
import com.mibenia.sharp.webserver.framework.view.NotModifiedView;
import com.mibenia.sharp.webserver.framework.view.PlainTextView;
import com.mibenia.sharp.webserver.framework.view.RedirectView;
import com.mibenia.sharp.webserver.framework.view.StaticResourceView;

/**
 * 视类型管理器,所有视类型可以缓存在这里，用于快速获取视图
 * 避免每次都需要实例化视图
 */
public class ViewManager {

    /**
     * 静态资源类型,如req.getRequestDispatcher(filename)能找到的情况
     */
    public static final int STATIC = 0;

    /**
     * Jsp渲染,java server page
     * 注：此类型视图使用viewParameter储存JSP文件名称，直接转发并输出到浏览器上
     */
    public static final int JSP = 1;

    /**
     * 文件类型视图,viewParameter上需要存放文件的URI字符串
     */
    public static final int FILE = 2;

    /**
     * 纯文本视图，viewParameter上需要存住一个String对象
     */
    public static final int PLAIN = 3;

    /**
     * 重定向类型
     */
    public static final int RD = 4;

    /**
     * 404错误
     */
    public static final int E404 = 5;

    /**
     * 400错误，请求错误
     */
    public static final int E400 = 6;

    /**
     * 403错误，禁止观看
     */
    public static final int E403 = 7;

    /**
     * 304状态，不用再浪费流量加载静态资源
     */
    public static final int S304 = 8;

    /**
     * JSON自动转换视图
     */
    public static final int JSON = 9;

    /**
     * Capacity of the lookup array; only indices 0 to 9 are filled, so view(type) returns null for
     * 10 to 511.
     */
    private static final int MAX_VIEW_SIZE = 512;

    private View[] viewList;

    /**
     * 缓存静态资源视图
     */
    private StaticResourceView staticResourceView = new StaticResourceView();

    /**
     * Fills each slot at the index of its type constant; STATIC reuses the cached field, so
     * view(STATIC) and staticResourceView() return the same object.
     */
    private ViewManager() {

        viewList = new View[MAX_VIEW_SIZE];
        viewList[STATIC] = staticResourceView;
        viewList[JSP] = new JSPView();
        viewList[FILE] = new FileView();
        viewList[PLAIN] = new PlainTextView();
        viewList[RD] = new RedirectView();
        viewList[E404] = new NotFoundView();
        viewList[E400] = new BadRequestView();
        viewList[E403] = new ForbiddenView();
        viewList[S304] = new NotModifiedView();
        viewList[JSON] = new JSONView();
    }

    public View staticResourceView() {
        return this.staticResourceView;
    }

    /**
     * 获取内置注册的视类型
     *
     * @param type 内置的几种模板标识
     * @return 视图
     */
    public View view(int type) {
        // A negative type, or one of 512 or more, throws ArrayIndexOutOfBoundsException.
        return viewList[type];
    }

    /**
     * The JVM initializes this nested class, and so creates the manager, only on the first call to
     * get(), and class initialization runs once even under concurrent calls.
     */
    private static class InstanceHolder {
        static ViewManager instance = new ViewManager();
    }

    public static ViewManager get() {
        return InstanceHolder.instance;
    }
}
