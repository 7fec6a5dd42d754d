/*
 * Start-up initialization contract; the implementation chooses the result type T.
 */
package com.peltevan.domian.repository.passport;

import com.peltevan.domian.repository.callback.CallBack;

public interface InitRepository<T> {
    void sdkInit(final CallBack<T> callback);
}
