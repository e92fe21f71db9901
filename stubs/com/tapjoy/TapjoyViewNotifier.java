// Stand-in for the Tapjoy SDK's view notifier (see TapjoyConnect): told when a Tapjoy view (type 0, the
// offer wall) opens and closes.
package com.tapjoy;

public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewDidOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidClose(int viewType);
}
