/*
 * Carries the materials config as a list of detail entries. Each entry names an activity, the OS
 * types and servers it targets, and a nested server board with its content, error text and status.
 * Values arrive only through the private fields, since there are no setters, and toString prints a
 * detail together with its board.
 */
package com.wellevia.activity.bean;

import java.util.List;

/**
 * Materials config read from the materials host:
 * {"details":[{"actId":"123","osType":"2","isProd":1,"boardType":3,"serverIds":"1,2,0",
 * "serverBoardInfo":{"serverBoardContent":"...","errorContent":"...","serverStatus":1}}]}.
 */
public class ActivityMaterialConfigBean {
    private List<ActivityMaterialDetailBean> details;

    public List<ActivityMaterialDetailBean> getDetails() {
        return details;
    }

    public static class ActivityMaterialDetailBean {
        private String actId;
        /** Comma-separated OS types the entry applies to. */
        private String osType;
        /**
         * isProd and boardType are ints, so they read 0 when the JSON leaves them out, and 0 can't
         * be told apart from a missing value.
         */
        private int isProd;
        private int boardType;
        /** Comma-separated server ids; "0" stands for every server. */
        private String serverIds;
        /**
         * This is null when the entry has no serverBoardInfo object, and toString then prints null
         * for it.
         */
        private ServerBoardInfo serverBoardInfo;

        public String getActId() {
            return actId;
        }

        public String getOsType() {
            return osType;
        }

        public int getIsProd() {
            return isProd;
        }

        public int getBoardType() {
            return boardType;
        }

        public String getServerIds() {
            return serverIds;
        }

        public ServerBoardInfo getServerBoardInfo() {
            return serverBoardInfo;
        }

        @Override
        public String toString() {
            // The string is built by concatenation, so null fields show as the text null instead
            // of throwing.
            return "ActivityMaterialDetailBean{actId=" + actId + ", osType=" + osType + ", isProd=" + isProd
                    + ", boardType=" + boardType + ", serverIds=" + serverIds + ", serverBoardInfo=" + serverBoardInfo + "}";
        }
    }

    public static class ServerBoardInfo {
        private String serverBoardContent;
        private String errorContent;
        private int serverStatus;

        public String getServerBoardContent() {
            return serverBoardContent;
        }

        public String getErrorContent() {
            return errorContent;
        }

        public int getServerStatus() {
            return serverStatus;
        }

        @Override
        public String toString() {
            return "ServerBoardInfo{serverBoardContent=" + serverBoardContent + ", errorContent=" + errorContent
                    + ", serverStatus=" + serverStatus + "}";
        }
    }
}
