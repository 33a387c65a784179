/*
 * Maps interceptor hooks onto ConnectionResource calls for methods annotated with @Transaction:
 * begin before the call, commit after success, roll back on error, end at the finish. Calls
 * without a Method, or without the annotation, pass through untouched.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.res.ds.ConnectionResource;

/**
 * 事务拦截器,处理带有@Transaction的方法:
 * 调用前开始事务,成功后提交,出错时回滚,最后释放线程绑定的连接
 * 
 */
public class TransactionInterceptor implements InvokeInterceptor {

	private boolean isTransaction(Invocation ip) {
		// A null Method, as in a deserialized Invocation, counts as not transactional.
		return ip.getMethod() != null && ip.getMethod().isAnnotationPresent(Transaction.class);
	}

	@Override
	public void beforeInvoke(Invocation ip) {
		if (isTransaction(ip)) {
			ConnectionResource.beginTransaction();
		}
	}

	@Override
	public void afterInvoke(Invocation ip) {
		if (isTransaction(ip)) {
			ConnectionResource.commitTransaction();
		}
	}

	@Override
	public void endInvoke(Invocation ip) {
		if (isTransaction(ip)) {
			ConnectionResource.endTransaction();
		}
	}

	@Override
	public void onError(Invocation ip) {
		if (isTransaction(ip)) {
			ConnectionResource.rollbackTransaction();
		}
	}
}
