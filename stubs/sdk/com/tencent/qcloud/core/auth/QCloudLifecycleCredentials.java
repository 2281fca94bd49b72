// Stand-in for Tencent Cloud's time-limited credentials (not served by any registry here).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
}
