package com.mibenia.sharp.container.res;

import com.mibenia.sharp.container.invoker.Transaction;

/** An action whose SQL runs in one transaction on the named connection resource. */
public interface TxAction {
	/**
	 * When fail is true, the implementation throws only after every statement has run.
	 */
	@Transaction
	void update(String resource, String[] sqls, boolean fail);
}
