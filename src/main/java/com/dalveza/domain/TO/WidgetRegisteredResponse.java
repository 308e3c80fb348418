/*
 * Holds one flag saying whether a widget is registered; the flag starts as false.
 */
package com.dalveza.domain.TO;

public class WidgetRegisteredResponse {
    boolean widgetRegistered;

    public boolean isWidgetRegistered() {
        return widgetRegistered;
    }

    public void setWidgetRegistered(boolean widgetRegistered) {
        this.widgetRegistered = widgetRegistered;
    }
}
