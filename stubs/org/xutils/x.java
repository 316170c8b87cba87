// Stand-in for org.xutils (xUtils3) entry class x: only x.view(), the view injector.
package org.xutils;

public final class x {

    private static final ViewInjector VIEW_INJECTOR = new ViewInjector();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW_INJECTOR;
    }
}
