// Stand-in for the IronSource SDK, under the shrunk name SIFIronSource calls: an SDK error, b()
// its message.
package com.ironsource.b.d;

public class b {
    private final String message;

    public b(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
