// Stand-in for the Facebook SDK 3: an Open Graph object (a GraphObject proxy), created for posting
// with its action.
package com.facebook.model;

import java.util.List;

public interface OpenGraphObject extends GraphObject {
    void setTitle(String title);

    void setDescription(String description);

    void setUrl(String url);

    void setImageUrls(List<String> urls);

    /** The object's custom properties. */
    GraphObject getData();

    final class Factory {
        public static OpenGraphObject createForPost(String type) {
            OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
            object.setProperty("type", type);
            object.setProperty("create_object", true);
            return object;
        }
    }
}
