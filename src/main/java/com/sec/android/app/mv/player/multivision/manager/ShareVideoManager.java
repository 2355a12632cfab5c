/*
 * Keeps a process-wide registry of peer nodes in a shared video session, each a NodeItems record
 * looked up by its name. Call initializeShareVideoManager on the single instance from getInstance
 * before anything else: it points mNodeItems at the static list held by ShareVideoNodeSet, and
 * until then every method that touches the list fails on null. Each setter finds its node through
 * getNodeInfo and logs and returns when the name is unknown. getRealMasterIP, getMVSupportCount
 * and getCount read the whole list. release empties that shared list and drops the instance, so
 * the next getInstance builds a new one.
 */
package com.sec.android.app.mv.player.multivision.manager;

import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.multivision.manager.ShareVideoNodeSet.NodeItems;

import java.util.ArrayList;

public class ShareVideoManager {
    public static final String TAG = ShareVideoManager.class.getSimpleName();

    private static ShareVideoManager mInstance;
    /**
     * Holds the list object returned by ShareVideoNodeSet.getNodeList, not a copy, so any change
     * here is seen by every other holder of that list.
     */
    private ArrayList<ShareVideoNodeSet.NodeItems> mNodeItems = null;

    public static synchronized ShareVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareVideoManager();
        }
        return mInstance;
    }

    /**
     * Clears the shared static list itself, so it is still empty when a later instance is
     * initialized, and then drops the singleton. A caller that kept the old instance still works
     * on that emptied list.
     */
    public void release() {
        mNodeItems.clear();
        mInstance = null;
        LogS.d(TAG, "release() instance is null");
    }

    public void initializeShareVideoManager() {
        mNodeItems = ShareVideoNodeSet.getNodeList();
        LogS.d(TAG, "initializeShareVideoManager");

    }

    public ArrayList<ShareVideoNodeSet.NodeItems> getNodeItems() {
        LogS.d(TAG, "getNodeItems");
        return mNodeItems;
    }

    /**
     * Appends a record with only its name set and returns the list size after the add, e.g. 3 when
     * two nodes were already present. Names are not checked, so a duplicate name adds a second
     * record that getNodeInfo never returns, because the lookup stops at the first match.
     */
    public int addNode(String nodeName) {

        NodeItems nodeInfo;
        int previousNodeItemSize = mNodeItems.size();

        nodeInfo = new NodeItems(nodeName);
        mNodeItems.add(nodeInfo);

        int afterNodeItemSize = mNodeItems.size();

        LogS.d(TAG, "addNode. getNodeItems nodeInfo" + nodeInfo.nodeName
                + ", previous Node size : " + previousNodeItemSize
                + ", aftter Node size : " + afterNodeItemSize);

        return afterNodeItemSize;
    }

    /**
     * Removes only the first record with a matching name; an unknown name is logged and ignored.
     */
    public void removeNode(String nodeName) {
        NodeItems nodeInfo = getNodeInfo(nodeName);

        if (nodeInfo == null) {
            LogS.d(TAG, "removeNode nodeInfo is null");
        } else
            mNodeItems.remove(nodeInfo);
    }

    /**
     * Scans the list in order and returns the first record whose nodeName equals the argument, or
     * null when none matches or the list is empty.
     */
    private NodeItems getNodeInfo(String nodeName) {
        NodeItems mInfo = null;
        LogS.d(TAG, "getNodeInfo : " + nodeName);

        if (!mNodeItems.isEmpty()) {
            for (NodeItems nodeInfo : mNodeItems) {
                if (nodeInfo.nodeName.equals(nodeName)) {
                    mInfo = nodeInfo;
                    LogS.d(TAG, "getNodeInfo node IP : " + nodeInfo.nodeIP
                            + " node Name : " + nodeInfo.nodeName
                            + " delta Time :" + nodeInfo.deltaTime);
                    break;
                }
            }
        } else
            LogS.e(TAG, "getNodeInfo mNodeItems is null");

        return mInfo;
    }

    public void setNodeIP(String nodeName, String setIP) {
        // Does nothing when either argument is null or when no node has this name.
        if (nodeName != null && setIP != null) {
            LogS.d(TAG, "setNodeIP : nodeName : " + nodeName + " IP : " + setIP);
            NodeItems info = getNodeInfo(nodeName);
            if (info == null) {
                LogS.d(TAG, "setNodeIP : info is null");
                return;
            }
            info.nodeIP = setIP;
        }
    }

    /**
     * Returns null both for an unknown node and for a known node whose IP was never set.
     */
    public String getNodeIP(String nodeName) {
        LogS.d(TAG, "getNodeIP, nodeName : " + nodeName);
        String ip = null;
        NodeItems info = getNodeInfo(nodeName);
        if (info != null) {
            LogS.d(TAG, "info.nodeIP : " + info.nodeIP);
            ip = info.nodeIP;
        }
        return ip;
    }

    /**
     * The stored deltaTime is the value getRealMasterIP compares across nodes.
     */
    public void setElapseTimeFromEnter(String nodeName, double delta) {

        LogS.d(TAG, "setElapseTimeFromEnter : nodeName : " + nodeName
                + " elapsed time : " + delta);
        NodeItems info = getNodeInfo(nodeName);

        if (info == null) {
            LogS.d(TAG, "setElapseTimeFromEnter : info is null");
            return;
        }
        info.deltaTime = delta;
    }

    public void setMVSupport(String nodeName, boolean supportMV) {
        LogS.d(TAG, "setMVSupport : nodeName : " + nodeName
                + " support MV : " + supportMV);
        NodeItems info = getNodeInfo(nodeName);

        if (info == null) {
            LogS.d(TAG, "setMVSupport : info is null");
            return;
        }
        info.isMVSupport = supportMV;
    }

    public void setNodeTypeChangeToClient(String nodeName,
            boolean isChangedToClient) {
        LogS.d(TAG, "setNodeTypeChangeToClient : nodeName : " + nodeName
                + " bSupport : " + isChangedToClient);
        NodeItems info = getNodeInfo(nodeName);

        if (info == null) {
            LogS.d(TAG, "setNodeTypeChangeToClient : info is null");
            return;
        }
        info.isChangeToClient = isChangedToClient;
    }

    public int getCount() {
        return mNodeItems.size();
    }

    /**
     * Returns the IP of the node with the largest deltaTime. Only values above zero count, and
     * because the test is strict a tie keeps the earlier node: deltas 1.5, 3.0, 3.0 give the
     * second node's IP. An empty list, or a list whose deltas are all zero or below, gives null.
     * The chosen IP can also be null if setNodeIP never ran for that node.
     */
    public String getRealMasterIP() {
        String mServerIP = null;
        double tempMax = 0;
        LogS.d(TAG, "getRealMasterIP");

        for (NodeItems info : mNodeItems) {

            if (info.deltaTime > tempMax) {
                tempMax = info.deltaTime;
                mServerIP = info.nodeIP;
                LogS.d(TAG, "setElapseTimeFromEnter max : " + tempMax
                        + " max info ip : " + info.nodeIP);
            }
        }

        LogS.d(TAG, "Found real master ServerIP : " + mServerIP);

        return mServerIP;
    }

    /**
     * Counts the nodes whose flag was set to true through setMVSupport.
     */
    public int getMVSupportCount() {
        int mvSupportCount = 0;

        LogS.d(TAG, "getMVSupportCount");

        for (NodeItems info : mNodeItems) {

            if (info.isMVSupport) {
                LogS.d(TAG, "MV support node name : " + info.nodeName
                        + " node ip : " + info.nodeIP);
                mvSupportCount++;
            }
        }
        return mvSupportCount;
    }

    /**
     * Returns false both for an unknown node and for a known node whose flag is unset, so the
     * result alone does not tell these cases apart.
     */
    public boolean checkNodeTypeChangeToClient(String nodeName) {
        boolean isSetted = false;

        LogS.d(TAG, "getNodeTypeChangeToClient");

        NodeItems info = getNodeInfo(nodeName);

        if (info == null) {
            LogS.d(TAG, "getNodeTypeChangeToClient : info is null");
        } else {
            if (info.isChangeToClient) {
                LogS.d(TAG, "Node : " + info.nodeName + " is changed from server to client ??: " + info.isChangeToClient);
                isSetted = true;
            }
        }
        return isSetted;
    }

}
