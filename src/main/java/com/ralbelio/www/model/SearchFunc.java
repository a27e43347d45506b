package com.ralbelio.www.model;

final class SearchFunc implements e.d.p {
    private final SearchSource source;

    private SearchFunc(SearchSource source) {
        this.source = source;
    }

    static e.d.p create(SearchSource source) {
        return new SearchFunc(source);
    }

    /**
     * Input must be a String, or this throws ClassCastException before source is reached.
     */
    @Override
    public Object a(Object o) {
        return source.a((String) o);
    }
}
