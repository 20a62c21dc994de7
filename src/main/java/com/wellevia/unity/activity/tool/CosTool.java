/*
 * Builds the upload, signature-upload and download request beans from a flat JSON payload, and
 * reads single fields out of it. Each builder returns null if parsing or building throws; fields
 * read with optString or optInt fall back to "" or 0 when missing. The overloads that take a byte
 * array fall back to the file-path variant when length is zero or negative, and otherwise set the
 * bytes instead of a file path.
 */
package com.wellevia.unity.activity.tool;

import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.bean.open.CosUploadSignatureBean;

import org.json.JSONObject;

/**
 * cos相关
 */
public class CosTool {

    /**
     * pathPrefix is read with getString, so a payload without it throws and the method returns
     * null. Every other missing field becomes "".
     */
    public static CosUploadBean generateCosUploadBean(String payload) {
        CosUploadBean uploadBean = null;
        try {
            JSONObject json = new JSONObject(payload);
            uploadBean = new CosUploadBean.Builder()
                    .setUuid(json.optString("uuid"))
                    .setBusinessType(json.optString("businessType"))
                    .setCustomFileName(json.optString("customFileName"))
                    .setUploadUrl(json.getString("pathPrefix"))
                    .setFilePath(json.optString("filePath"))
                    .setWaterMark(json.optString("watermarkUrl"))
                    .setWatermarkRuleExtend(json.optString("watermarkRuleExtend"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * With a positive length, the bytes are attached and no filePath is set. With length <= 0, the
     * payload's filePath is used through the single-argument overload.
     */
    public static CosUploadBean generateCosUploadBean(String payload, byte[] data, int length) {
        if (length <= 0) {
            LogUtil.d("wp_log_console_wellevia", "generateCosUploadBean length=" + length);
            return generateCosUploadBean(payload);
        }
        CosUploadBean uploadBean = null;
        try {
            JSONObject json = new JSONObject(payload);
            uploadBean = new CosUploadBean.Builder()
                    .setUuid(json.optString("uuid"))
                    .setBusinessType(json.optString("businessType"))
                    .setCustomFileName(json.optString("customFileName"))
                    .setUploadUrl(json.getString("pathPrefix"))
                    .setWaterMark(json.optString("watermarkUrl"))
                    .setWatermarkRuleExtend(json.optString("watermarkRuleExtend"))
                    .setData(data)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * Here pathPrefix uses optString, so a missing prefix gives "" instead of a null bean.
     * contentLength defaults to 0 when absent or not numeric.
     */
    public static CosUploadSignatureBean generateCosUploadSignatureBean(String payload) {
        CosUploadSignatureBean uploadBean = null;
        try {
            JSONObject json = new JSONObject(payload);
            uploadBean = new CosUploadSignatureBean.Builder()
                    .setUuid(json.optString("uuid"))
                    .setBusinessType(json.optString("businessType"))
                    .setCustomFileName(json.optString("customFileName"))
                    .setUploadUrl(json.optString("pathPrefix"))
                    .setContentMD5(json.optString("contentMd5"))
                    .setContentLength(json.optInt("contentLength"))
                    .setFilePath(json.optString("filePath"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * contentLength comes from the length argument, not the payload: with length 2048 and a
     * payload contentLength of 1000, the bean gets 2048. The fallback for length <= 0 is logged at
     * error level.
     */
    public static CosUploadSignatureBean generateCosUploadSignatureBean(String payload, byte[] data, int length) {
        if (length <= 0) {
            LogUtil.e("wp_log_console_wellevia", "generateCosUploadSignatureBean length=" + length);
            return generateCosUploadSignatureBean(payload);
        }
        CosUploadSignatureBean uploadBean = null;
        try {
            JSONObject json = new JSONObject(payload);
            uploadBean = new CosUploadSignatureBean.Builder()
                    .setUuid(json.optString("uuid"))
                    .setBusinessType(json.optString("businessType"))
                    .setCustomFileName(json.optString("customFileName"))
                    .setUploadUrl(json.optString("pathPrefix"))
                    .setContentMD5(json.optString("contentMd5"))
                    .setContentLength(length)
                    .setData(data)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * receiveType defaults to 0 when absent. Every string field falls back to "", so only a
     * payload that fails to parse gives null.
     */
    public static CosDownloadBean generateCosDownloadBean(String payload) {
        CosDownloadBean bean = null;
        try {
            JSONObject json = new JSONObject(payload);
            bean = new CosDownloadBean.Builder()
                    .setUuid(json.optString("uuid"))
                    .setBusinessType(json.optString("businessType"))
                    .setUrl(json.optString("url"))
                    .setCustomFileName(json.optString("customFileName"))
                    .setPathPrefix(json.optString("pathPrefix"))
                    .setReceiveType(json.optInt("receiveType"))
                    .setCutRule(json.optString("cutRule"))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Three outcomes: null for a null or empty payload, the field's value (or "" when absent) for
     * valid JSON, and "" when the payload fails to parse. The three parsers below follow the same
     * pattern.
     */
    public static String parseSignatureFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            return json.optString("signature");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String parseSecurityTokenFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            return json.optString("securityToken");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String parseFilePathFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            return json.optString("filePath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String parseBusinessTypeFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            return json.optString("businessType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns false for an empty payload, a missing or non-boolean field, or a payload that fails
     * to parse. optBoolean also accepts the string "true".
     */
    public static boolean parseNeedEncryptFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(payload);
            return json.optBoolean("needEncrypt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
