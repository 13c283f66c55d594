package org.jump.util;

/**
 * Stand-in for the JUMP client library: the parts of an address "name@server/resource", where the
 * name may carry ".appKey.etpKey" after the bare name.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * "tom.app.etp@server/android" gives "tom.app.etp"; no "@" gives "".
     */
    public static String parseName(String address) {
        if (address == null) {
            return null;
        }
        int at = parseBareAddress(address).indexOf('@');
        return at <= 0 ? "" : address.substring(0, at);
    }

    /**
     * "tom.app.etp@server/android" gives "server"; no "@" gives "".
     */
    public static String parseServer(String address) {
        if (address == null) {
            return null;
        }
        String bare = parseBareAddress(address);
        int at = bare.indexOf('@');
        return at < 0 ? "" : bare.substring(at + 1);
    }

    /**
     * "tom.app.etp@server/android" gives "android"; no "/" gives "".
     */
    public static String parseResource(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        return slash < 0 ? "" : address.substring(slash + 1);
    }

    /**
     * The address without its resource: "tom.app.etp@server/android" gives "tom.app.etp@server".
     */
    public static String parseBareAddress(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        return slash < 0 ? address : address.substring(0, slash);
    }

    /**
     * The bare name: "tom.app.etp@server/android", "tom@server" and "tom/android" all give "tom".
     */
    public static String parseBareName(String address) {
        if (address == null) {
            return null;
        }
        String name = parseBareAddress(address);
        int at = name.indexOf('@');
        if (at >= 0) {
            name = name.substring(0, at);
        }
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
