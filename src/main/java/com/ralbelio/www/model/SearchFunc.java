/*
 * Adapts a SearchSource to RxJava's raw Func1: each item is cast to String and passed to
 * source.call, whose result is returned, and an item that is not a String throws
 * ClassCastException.
 */
package com.ralbelio.www.model;

final class SearchFunc implements rx.functions.Func1 {
    private final SearchSource source;

    private SearchFunc(SearchSource source) {
        this.source = source;
    }

    static rx.functions.Func1 create(SearchSource source) {
        return new SearchFunc(source);
    }

    @Override
    public Object call(Object o) {
        return source.call((String) o);
    }
}
