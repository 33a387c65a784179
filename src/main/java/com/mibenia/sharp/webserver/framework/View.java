/*
 * Renders the chosen response; DispatchServlet wraps anything thrown here in a ServletException.
 */
package com.mibenia.sharp.webserver.framework;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface View {
	void render(Context c,HttpServletRequest req,HttpServletResponse rsp) throws Exception;
}
