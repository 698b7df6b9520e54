/*
 * Callbacks that BindManager uses to watch new bindings and to read the enclosing loop ids.
 */
package com.selsatra.morecross.core.bind;

public interface IBindFunction {
    void watch(BindEntity bindEntity);
    void watchForItem();
    void destroyWatcher();

    String[] getParentForIds();
}
