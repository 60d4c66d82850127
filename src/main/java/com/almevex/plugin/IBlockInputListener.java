/*
 * Declares one plain Java callback, onCreateService, with no arguments, no result and no Binder
 * support.
 */
package com.almevex.plugin;

public interface IBlockInputListener
{
    /**
     * サービス生成の要求時に呼ばれる。
     */
    public void onCreateService();
}
