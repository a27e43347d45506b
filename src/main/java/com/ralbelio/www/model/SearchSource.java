package com.ralbelio.www.model;

/**
 * Turns the String that SearchFunc receives into its result.
 */
interface SearchSource {
    Object call(String s);
}
