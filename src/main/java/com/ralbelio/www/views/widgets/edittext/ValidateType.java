/*
 * Integer codes that tell InputValidator which rule to apply to input text.
 */
package com.ralbelio.www.views.widgets.edittext;

public interface ValidateType {

    int TYPE_NOT_EMPTY = 0xb0;
    int TYPE_LANDLINE = 0xb1;
    int TYPE_MOBILE = 0xb2;
    int TYPE_EMAIL = 0xb3;
    int TYPE_ID_CARD = 0xb4;
    int TYPE_BANK_CARD = 0xb5;
    int TYPE_MATCH = 0xbb;
    int TYPE_NONE = 0xbf;
}
