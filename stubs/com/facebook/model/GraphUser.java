// Stand-in for the Facebook SDK 3: a user of the Graph API (a GraphObject proxy).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    void setId(String id);

    String getName();
}
