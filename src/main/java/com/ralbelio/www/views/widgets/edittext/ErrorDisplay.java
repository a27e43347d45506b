/*
 * Lets a widget show a validation error message and clear it.
 */
package com.ralbelio.www.views.widgets.edittext;

public interface ErrorDisplay {

    void showError(String... error);

    void clearError();
}
