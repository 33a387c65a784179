package com.mibenia.sharp.webserver;

/**
 * Init parameters for Jetty's DefaultServlet. WebServer passes each field as a string parameter
 * under the key named in getDefaultServletParameters, so a renamed field also needs its map key
 * renamed there.
 */
public class DefaultServletConfig {
	private boolean acceptRanges = true;
	private boolean dirAllowed = false;
	/**
	 * 20 * 1000 = 20000.
	 */
	private int maxCacheSize = 20 * 1000;
	/**
	 * Files larger than this value are left out of the DefaultServlet cache.
	 */
	private int maxCachedFileSize = 254000;
	private int maxCachedFiles = 2048;
	private boolean useFileMappedBuffer = false;
	private boolean welcomeServlets = true;
	private boolean gzip = true;
	/**
	 * 604800 seconds is seven days. The string is passed through unchanged; null is stored as a
	 * null map value.
	 */
	private String cacheControl = "max-age=604800,public";

	/**
	 * @return the acceptRanges
	 */
	public boolean isAcceptRanges() {
		return acceptRanges;
	}

	/**
	 * @param acceptRanges
	 *            the acceptRanges to set
	 */
	public void setAcceptRanges(boolean acceptRanges) {
		this.acceptRanges = acceptRanges;
	}

	/**
	 * @return the dirAllowed
	 */
	public boolean isDirAllowed() {
		return dirAllowed;
	}

	/**
	 * @param dirAllowed
	 *            the dirAllowed to set
	 */
	public void setDirAllowed(boolean dirAllowed) {
		this.dirAllowed = dirAllowed;
	}

	/**
	 * @return the maxCacheSize
	 */
	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * @param maxCacheSize
	 *            the maxCacheSize to set
	 */
	public void setMaxCacheSize(int maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	/**
	 * @return the maxCachedFileSize
	 */
	public int getMaxCachedFileSize() {
		return maxCachedFileSize;
	}

	/**
	 * @param maxCachedFileSize
	 *            the maxCachedFileSize to set
	 */
	public void setMaxCachedFileSize(int maxCachedFileSize) {
		this.maxCachedFileSize = maxCachedFileSize;
	}

	/**
	 * @return the maxCachedFiles
	 */
	public int getMaxCachedFiles() {
		return maxCachedFiles;
	}

	/**
	 * @param maxCachedFiles
	 *            the maxCachedFiles to set
	 */
	public void setMaxCachedFiles(int maxCachedFiles) {
		this.maxCachedFiles = maxCachedFiles;
	}

	/**
	 * @return the useFileMappedBuffer
	 */
	public boolean isUseFileMappedBuffer() {
		return useFileMappedBuffer;
	}

	/**
	 * @param useFileMappedBuffer
	 *            the useFileMappedBuffer to set
	 */
	public void setUseFileMappedBuffer(boolean useFileMappedBuffer) {
		this.useFileMappedBuffer = useFileMappedBuffer;
	}

	/**
	 * @return the welcomeServlets
	 */
	public boolean isWelcomeServlets() {
		return welcomeServlets;
	}

	/**
	 * @param welcomeServlets
	 *            the welcomeServlets to set
	 */
	public void setWelcomeServlets(boolean welcomeServlets) {
		this.welcomeServlets = welcomeServlets;
	}

	/**
	 * @return the gzip
	 */
	public boolean isGzip() {
		return gzip;
	}

	/**
	 * @param gzip
	 *            the gzip to set
	 */
	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	/**
	 * @return the cacheControl
	 */
	public String getCacheControl() {
		return cacheControl;
	}

	/**
	 * @param cacheControl
	 *            the cacheControl to set
	 */
	public void setCacheControl(String cacheControl) {
		this.cacheControl = cacheControl;
	}

}
