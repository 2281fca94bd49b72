// Stand-in for Tencent Cloud's credential provider (com.tencent.qcloud.core, not served by any registry here).
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
}
