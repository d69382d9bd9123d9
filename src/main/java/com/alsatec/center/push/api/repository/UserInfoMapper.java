/*
 * A raw-typed Func1 that turns a registration response into a UserInfo2 by calling
 * PushRepository.extractUserInfo. It is built only through create and holds that repository.
 */
package com.alsatec.center.push.api.repository;

import com.alsatec.center.push.api.model.ServerResponse;

final class UserInfoMapper implements rx.functions.Func1 {

    private final PushRepository repository;

    private UserInfoMapper(PushRepository convertor) {
        this.repository = convertor;
    }

    public static rx.functions.Func1 create(PushRepository convertor) {
        return new UserInfoMapper(convertor);
    }

    /**
     * Casts the emitted item to a raw ServerResponse; the unchecked conversion to the typed
     * extract method happens at the call.
     */
    @Override
    public Object call(Object obj) {
        return repository.extractUserInfo((ServerResponse) obj);
    }
}
