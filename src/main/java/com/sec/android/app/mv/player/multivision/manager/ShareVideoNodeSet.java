/*
 * Owns one static list of node records, created when the class loads, and hands that same list
 * object to every caller of getNodeList. NodeItems is a mutable record whose public fields
 * ShareVideoManager writes directly.
 */
package com.sec.android.app.mv.player.multivision.manager;

import java.util.ArrayList;

public class ShareVideoNodeSet {
    private static ArrayList<NodeItems> mNodeItemList;

    static {
        mNodeItemList = new ArrayList<NodeItems>();
    }

    public static class NodeItems {
        public String nodeName;
        public String nodeDeviceName;
        public String nodeIP;
        public double deltaTime;
        public boolean isChangeToClient;
        public boolean isMVSupport;

        /**
         * Every field starts at its empty default, and only the name comes from the argument,
         * which may be null.
         */
        public NodeItems(String node) {
            nodeName = null;
            nodeDeviceName = null;
            nodeIP = null;
            deltaTime = 0;
            isChangeToClient = false;
            isMVSupport = false;

            nodeName = node;
        }

        public String getNodeName() {
            return nodeName;
        }

        public double getDeltatime() {
            return deltaTime;
        }

        public String getNodeIP() {
            return nodeIP;
        }
    }

    public static ArrayList<NodeItems> getNodeList() {
        return mNodeItemList;
    }
}
