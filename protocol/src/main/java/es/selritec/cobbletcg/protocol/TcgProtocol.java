/*
 * Holds the network namespace and a VERSION number, and builds ids in that namespace for each
 * payload TYPE.
 */
package es.selritec.cobbletcg.protocol;

import net.minecraft.class_2960;

public final class TcgProtocol {

    public static final String NAMESPACE = "cobbletcg";
    public static final int VERSION = 3;

    private TcgProtocol() {
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(NAMESPACE, path);
    }
}
