// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): a Graph API request.
// It acts on an in-memory graph of the signed-in user: "me" gives that user, "me/friends" the friends
// the graph holds (FRIENDS), and a POST is recorded in POSTS. Each completes, on the main looper, with an
// error response when the session is not open.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    /** What POST requests have published: each a graph object of the path and its parameters. */
    public static final List<GraphObject> POSTS = new ArrayList<GraphObject>();

    /** The signed-in user's friends in the graph: none until a test adds some, as the server would send them. */
    public static final List<GraphUser> FRIENDS = new ArrayList<GraphUser>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(response.getGraphObject() == null ? null
                    : response.getGraphObject().cast(GraphUser.class), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(response.getError() == null ? new ArrayList<GraphUser>(FRIENDS) : null, response);
            }
        });
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Response response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /** Records a post of the signed-in user in POSTS and gives its id. */
    public static String record(Session session, String graphPath, Bundle parameters) {
        GraphObject post = GraphObject.Factory.create();
        post.setProperty("path", graphPath);
        for (String key : parameters.keySet()) {
            post.setProperty(key, parameters.get(key));
        }
        POSTS.add(post);
        return session.getUserId() + "_" + POSTS.size();
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("Session is not open: " + method + " " + graphPath));
        }
        GraphObject result = GraphObject.Factory.create();
        if (method == HttpMethod.POST) {
            result.setProperty("id", record(session, graphPath, parameters));
        } else if (graphPath.equals("me")) {
            result.setProperty("id", session.getUserId());
            result.setProperty("name", session.getUserName());
        }
        return new Response(result, null);
    }
}
