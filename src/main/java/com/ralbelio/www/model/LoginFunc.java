package com.ralbelio.www.model;

final class LoginFunc implements e.d.p {
    private final LoginSource source;

    private LoginFunc(LoginSource source) {
        this.source = source;
    }

    static e.d.p create(LoginSource source) {
        return new LoginFunc(source);
    }

    /**
     * Input must be a String, or this throws ClassCastException before source is reached.
     */
    @Override
    public Object a(Object o) {
        return source.a((String) o);
    }
}
