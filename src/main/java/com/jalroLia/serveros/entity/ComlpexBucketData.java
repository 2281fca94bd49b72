/*
 * Response wrapper for a bucket credential payload. Its data is a ComplexBucketBean, which pairs a
 * provider string with a BucketBean holding endpoint, region, bucket, access key, session token,
 * expiry and path fields. Nothing is validated or derived here: each getter returns exactly what
 * its setter stored, and unset fields stay null.
 */
package com.jalroLia.serveros.entity;

public class ComlpexBucketData extends BaseResData {
    /**
     * Null until setData runs, so check it before reading credentials.
     */
    private ComplexBucketBean data;

    public ComlpexBucketData() {
    }

    public ComplexBucketBean getData() {
        return data;
    }

    public void setData(ComplexBucketBean data) {
        this.data = data;
    }

    /**
     * Every field is a String, including Expiration, so no time or number parsing happens here;
     * callers get the raw text.
     */
    public static class BucketBean {
        private String contentType;
        private String resourceUrl;
        private String logstore;
        private String project;
        /**
         * Fields from Endpoint through Url start with a capital letter, unlike their getter and
         * setter names, for example field AccessKeyId behind getAccessKeyId.
         */
        private String Endpoint;
        private String Region;
        private String SavePath;
        private String AccessKeyId;
        private String SecretAccessKey;
        private String SessionToken;
        private String Expiration;
        private String Bucket;
        private String Url;
        private String path;
        private String remark;
        private String mid;
        private String uid;
        private String type;
        private String verify;

        public BucketBean() {
        }

        /**
         * Getters follow JavaBean naming, so the property seen by introspection is accessKeyId
         * even though the field is AccessKeyId.
         */
        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getBucket() {
            return Bucket;
        }

        public String getContentType() {
            return contentType;
        }

        public String getEndpoint() {
            return Endpoint;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getLogstore() {
            return logstore;
        }

        public String getMid() {
            return mid;
        }

        public String getPath() {
            return path;
        }

        public String getProject() {
            return project;
        }

        public String getRegion() {
            return Region;
        }

        public String getRemark() {
            return remark;
        }

        public String getResourceUrl() {
            return resourceUrl;
        }

        public String getSavePath() {
            return SavePath;
        }

        public String getSecretAccessKey() {
            return SecretAccessKey;
        }

        public String getSessionToken() {
            return SessionToken;
        }

        public String getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getUrl() {
            return Url;
        }

        public String getVerify() {
            return verify;
        }

        /**
         * No this prefix is needed: parameter accessKeyId differs in case from field AccessKeyId,
         * so the plain name already refers to the field. Renaming either to match the other would
         * make this line assign the parameter to itself.
         */
        public void setAccessKeyId(String accessKeyId) {
            AccessKeyId = accessKeyId;
        }

        public void setBucket(String bucket) {
            Bucket = bucket;
        }

        /**
         * Here the parameter shares the field's name, so this is required; without it the field
         * would stay null.
         */
        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setEndpoint(String endpoint) {
            Endpoint = endpoint;
        }

        public void setExpiration(String expiration) {
            Expiration = expiration;
        }

        public void setLogstore(String logstore) {
            this.logstore = logstore;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setProject(String project) {
            this.project = project;
        }

        public void setRegion(String region) {
            Region = region;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setResourceUrl(String resourceUrl) {
            this.resourceUrl = resourceUrl;
        }

        public void setSavePath(String savePath) {
            SavePath = savePath;
        }

        public void setSecretAccessKey(String secretAccessKey) {
            SecretAccessKey = secretAccessKey;
        }

        public void setSessionToken(String sessionToken) {
            SessionToken = sessionToken;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }

    /**
     * Outer object of data: credentials holds the BucketBean and provider a separate string; both
     * start null.
     */
    public static class ComplexBucketBean {
        private BucketBean credentials;
        private String provider;

        public ComplexBucketBean() {
        }

        public BucketBean getCredentials() {
            return credentials;
        }

        public String getProvider() {
            return provider;
        }

        public void setCredentials(BucketBean credentials) {
            this.credentials = credentials;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }
    }
}
