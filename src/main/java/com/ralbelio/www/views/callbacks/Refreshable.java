/*
 * Lets a child list ask whether its parent shows a pull-to-refresh spinner, and stop that spinner.
 */
package com.ralbelio.www.views.callbacks;

public interface Refreshable {
    public void setRefreshing(boolean refreshing);

    public boolean isRefreshing();
}
