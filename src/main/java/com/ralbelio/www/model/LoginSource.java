package com.ralbelio.www.model;

/**
 * Turns the String that LoginFunc receives into its result.
 */
interface LoginSource {
    Object call(String s);
}
