package com.ralbelio.www.util;

/**
 * class EmptyMarker.
 */

public class EmptyMarker {
}
