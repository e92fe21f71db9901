// Stand-in for the Kiip SDK's reward poptart (see Kiip): the reward, shown under its notification.
package me.kiip.sdk;

public class Poptart {
    final Kiip kiip;
    final String content;
    final int quantity;
    String notification = "You earned a reward";

    Poptart(Kiip kiip, String content, int quantity) {
        this.kiip = kiip;
        this.content = content;
        this.quantity = quantity;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}
