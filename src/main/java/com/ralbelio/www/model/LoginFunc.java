/*
 * Adapts a LoginSource to RxJava's raw Func1 by casting each incoming item to String and returning
 * what source.call gives back; any item that is not a String fails with ClassCastException.
 */
package com.ralbelio.www.model;

final class LoginFunc implements rx.functions.Func1 {
    private final LoginSource source;

    private LoginFunc(LoginSource source) {
        this.source = source;
    }

    static rx.functions.Func1 create(LoginSource source) {
        return new LoginFunc(source);
    }

    @Override
    public Object call(Object o) {
        return source.call((String) o);
    }
}
