/*
 * A raw-typed Func1 that maps a message list response to its list through
 * PushRepository.unwrapMessageList. That method yields an empty list unless the status is 1. It is
 * built only through create.
 */
package com.alsatec.center.push.api.repository;

import com.alsatec.center.push.api.model.ServerResponse;

final class MessageListMapper implements rx.functions.Func1 {

    private final PushRepository repository;

    private MessageListMapper(PushRepository convertor) {
        this.repository = convertor;
    }

    public static rx.functions.Func1 create(PushRepository convertor) {
        return new MessageListMapper(convertor);
    }

    /**
     * Casts the emitted item to a raw ServerResponse, which the raw-typed repository bridge method
     * accepts.
     */
    @Override
    public Object call(Object obj) {
        return repository.unwrapMessageList((ServerResponse) obj);
    }
}
