// Stand-in for the Facebook SDK 3 (a sign-in service that can't be had here): an object of the Graph
// API, a map of properties. Typed views (GraphUser, OpenGraphAction, ...) are proxies over the map:
// getFooBar() and setFooBar(v) read and write the property "foo_bar".
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public interface GraphObject {
    Object getProperty(String name);

    void setProperty(String name, Object value);

    Map<String, Object> asMap();

    <T extends GraphObject> T cast(Class<T> type);

    final class Factory {
        public static GraphObject create() {
            return create(GraphObject.class);
        }

        public static <T extends GraphObject> T create(Class<T> type) {
            return createWithMap(type, new HashMap<String, Object>());
        }

        static <T extends GraphObject> T createWithMap(Class<T> type, final Map<String, Object> map) {
            InvocationHandler handler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("getProperty")) {
                        return map.get((String) args[0]);
                    } else if (name.equals("setProperty")) {
                        map.put((String) args[0], args[1]);
                        return null;
                    } else if (name.equals("asMap")) {
                        return map;
                    } else if (name.equals("cast")) {
                        return createWithMap((Class) args[0], map);
                    } else if (name.equals("getData")) {
                        if (!(map.get("data") instanceof GraphObject)) {
                            map.put("data", create());
                        }
                        return map.get("data");
                    } else if (name.equals("toString")) {
                        return map.toString();
                    } else if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    } else if (name.equals("equals")) {
                        // Two views are equal here only when they are the same proxy, so a view
                        // and its cast() over the same map are unequal. The Facebook SDK's
                        // GraphObject instead compares the backing property maps, so such views
                        // are equal there.
                        return proxy == args[0];
                    } else if (name.startsWith("get")) {
                        return map.get(propertyName(name));
                    } else if (name.startsWith("set")) {
                        map.put(propertyName(name), args[0]);
                        return null;
                    }
                    throw new UnsupportedOperationException(name);
                }
            };
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
        }

        // getImageUrls -> image_urls
        private static String propertyName(String accessor) {
            return accessor.substring(3).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
        }
    }
}
