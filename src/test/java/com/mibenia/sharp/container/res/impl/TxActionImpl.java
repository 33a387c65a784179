/*
 * Looks up the named container resource as a ConnectionResource, runs each SQL statement through a
 * new DAO over it in array order, and throws IllegalStateException only after every update has run
 * when fail is set.
 */
package com.mibenia.sharp.container.res.impl;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.res.TxAction;
import com.mibenia.sharp.container.res.ds.ConnectionResource;
import com.mibenia.sharp.container.res.ds.ConnectionResourceDAO;

public class TxActionImpl implements TxAction {
	@Override
	public void update(String resource, String[] sqls, boolean fail) {
		ConnectionResourceDAO dao = new ConnectionResourceDAO();
		dao.setConnectionResource((ConnectionResource) Container.get().getResource(resource));
		for (String sql : sqls) {
			dao.update(sql);
		}
		if (fail) {
			throw new IllegalStateException("fail after update");
		}
	}
}
