/*
 * A raw-typed RxJava Func1 that turns a config response into its list of ConfigItem by calling
 * PushRepository.extractConfigs. It is built only through create and keeps the repository it calls
 * back into.
 */
package com.alsatec.center.push.api.repository;

import com.alsatec.center.push.api.model.ServerResponse;

final class ConfigListMapper implements rx.functions.Func1 {

    private final PushRepository repository;

    private ConfigListMapper(PushRepository convertor) {
        this.repository = convertor;
    }

    public static rx.functions.Func1 create(PushRepository convertor) {
        return new ConfigListMapper(convertor);
    }

    /**
     * An unchecked cast, so the mapped Observable must emit ServerResponse objects whose data is a
     * ConfigList.
     */
    @Override
    public Object call(Object obj) {
        return repository.extractConfigs((ServerResponse) obj);
    }
}
