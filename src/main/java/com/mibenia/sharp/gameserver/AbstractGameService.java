/*
 * Gives every GameService callback an empty body, so a subclass overrides only the hooks it needs.
 * The class stays abstract and cannot be created directly.
 */
package com.mibenia.sharp.gameserver;

/**
 * 抽象的 GameService,提供空的回调实现 <br>
 */
public abstract class AbstractGameService implements GameService {

    @Override
    public void afterService(ServiceContext ctx) {

    }

    @Override
    public void beforeService(ServiceContext ctx) {

    }

    @Override
    public void onError(ServiceContext ctx, Throwable t) {

    }
}
