// Stand-in for the Facebook SDK 3: an Open Graph action (a GraphObject proxy).
package com.facebook.model;

import java.util.List;

public interface OpenGraphAction extends GraphObject {
    void setTags(List<? extends GraphObject> tags);

    final class Factory {
        public static OpenGraphAction createForPost(String type) {
            OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
            action.setProperty("type", type);
            return action;
        }
    }
}
